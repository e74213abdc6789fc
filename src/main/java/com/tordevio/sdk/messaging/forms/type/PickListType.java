/*
 * Renders a pick-list field as a single-choice ListView of the options found in the "options"
 * array of the field metadata. The list is wrapped in a FrameLayout whose height is measured up
 * front to fit every row. A selection, whether from a row click or a radio click, goes to
 * PickListAdapter.setSelectedPosition. That method calls back onSelected here, which stores the
 * option's "value" string, serialized by StringSerializer, as the root view's field_value tag and
 * notifies the IFieldTypeCallbacks. Static helpers match stored values back to options by their
 * "value" string, both for display and for restoring a selection. createView must run before the
 * callbacks, because it sets the instance fields they read.
 */
package com.tordevio.sdk.messaging.forms.type;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.tordevio.app.R;
import com.tordevio.sdk.messaging.dao.Field;
import com.tordevio.sdk.messaging.forms.serialize.StringSerializer;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class PickListType extends FieldType implements Parcelable, PickListAdapter.Callbacks,
    ListView.OnItemClickListener
{

    private static final String LOG_TAG = PickListType.class.getCanonicalName();

    public static final String CODE = "PICK-LIST";

    /**
     * Set by createView and read by onItemClick and onSelected. A second createView call replaces
     * them, so one instance serves only its latest view.
     */
    protected Context mContext;
    protected Field mField;
    protected IFieldTypeCallbacks mCallbacks;
    protected View mRootView = null;
    protected ListView mListView = null;

    @Override
    public View createView(Context context, Field field, FieldType.IFieldTypeCallbacks callbacks)
    {
        mContext = context;
        mField = field;
        mCallbacks = callbacks;

        mListView = new ListView(context);
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mListView.setOnItemClickListener(this);
        mListView.setScrollContainer(false);

        List<JsonObject> options = new ArrayList<JsonObject>();
        // Every option must be a JSON object, or getAsJsonObject throws and no view is built.
        for (JsonElement e : getOptions(field)) {
            options.add(e.getAsJsonObject());
        }

        mListView.setAdapter(new PickListAdapter(context, mField, options, this));
        mListView.setId(R.id.value_list);

        FrameLayout fl = new FrameLayout(context);
        // The height is computed after the adapter is set, because the measurement walks the
        // adapter's rows. This sizes the list to its full content rather than letting it scroll.
        fl.addView(mListView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            getDesiredListViewHeight(mListView)));
        fl.setScrollContainer(false);
        mRootView = fl;

        return mRootView;
    }

    @Override
    public String valueToString(Context context, Field field, JsonElement value)
    {
        JsonObject option = valueToOption(field, value);
        // Gives the matched option's "value" string, or null when no option matches or the lookup
        // failed.
        return option != null ? option.get("value").getAsString() : null;
    }

    /**
     * Any exception is swallowed and yields null. This covers a value that is not a primitive, an
     * option without "value", and a null value reference, whose getAsString raises a
     * NullPointerException inside the try.
     */
    public JsonObject valueToOption(Field field, JsonElement value)
    {

        List<JsonElement> options = getOptions(field);
        try {
            JsonElement option = findByValue(options, value.getAsString());
            if (option != null)
                return option.getAsJsonObject();
        } catch (Exception ignore) {
            // Nothing to do
        }

        return null;
    }

    @Override
    public String humanReadableString(Context context, Field field, JsonElement value)
    {
        List<JsonElement> options = getOptions(field);
        // Only JSON null is screened here. Unlike valueToOption, a null reference fails before the
        // try. A lookup failure is logged and returns null.
        if (!value.isJsonNull()) {
            try {
                JsonElement option = findByValue(options, value.getAsString());
                if (option != null)
                    return option.getAsJsonObject().get("label").getAsString();
            } catch (Exception e) {
                Log.w(LOG_TAG, "Failed getting humanReadableString - ", e);
            }
        }
        return null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        PickListAdapter adapter = (PickListAdapter) mListView.getAdapter();
        // Row clicks take the same path as radio clicks, so onSelected runs once per change in
        // either case.
        adapter.setSelectedPosition(position);
    }

    /**
     * Selects the first option whose "value" equals value. The adapter then fires onSelected on
     * whichever instance created it. With no match the selection stays unchanged. The view must
     * contain the list with id value_list.
     */
    public static void setSelectedValue(Field field, View view, String value)
    {
        ListView list = (ListView) view.findViewById(R.id.value_list);
        List<JsonElement> options = getOptions(field);
        for (int i = 0; i < options.size(); i++) {
            JsonElement option = options.get(i);
            if (option.getAsJsonObject().get("value").getAsString().equals(value)) {
                PickListAdapter adapter = (PickListAdapter) list.getAdapter();
                adapter.setSelectedPosition(i);
                break;
            }
        }
    }

    /**
     * Sums the measured heights of all rows plus the dividers between them. The same row view is
     * passed back as the recycle view, so a single view is measured repeatedly. Example: three
     * rows of 48 px with 1 px dividers give 144 + 2 * 1 = 146.
     */
    public static int getDesiredListViewHeight(ListView list)
    {
        ListAdapter adapter = list.getAdapter();
        if (adapter == null)
            return 0;
        int totalHeight = 0;
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.UNSPECIFIED);
        View listItem = null;
        for (int i = 0; i < adapter.getCount(); i++) {
            listItem = adapter.getView(i, listItem, list);
            if (i == 0) {
                listItem.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            // An UNSPECIFIED width spec ignores the list's width, which is still zero before
            // layout, and lets each row report its natural height.
            listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += listItem.getMeasuredHeight();
        }
        // n rows have n - 1 dividers between them.
        totalHeight += list.getDividerHeight() * (adapter.getCount() - 1);
        return totalHeight;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
    }

    public PickListType()
    {
    }

    private PickListType(Parcel source)
    {
    }

    public static final Parcelable.Creator<PickListType> CREATOR = new Parcelable.Creator<PickListType>()
    {
        @Override
        public PickListType createFromParcel(Parcel source)
        {
            return new PickListType(source);
        }

        @Override
        public PickListType[] newArray(int size)
        {
            return new PickListType[size];
        }
    };

    // -- Util

    public static List<JsonElement> getOptions(Field field)
    {
        // Returns a new list holding the array's elements. When the metadata is missing, or
        // "options" is absent or not an array, it returns an empty list, so callers can iterate
        // without null checks.
        if (field.getMetadataJson() != null && field.getMetadataJson().get("options") != null
            && field.getMetadataJson().get("options").isJsonArray()) {
            JsonArray types = field.getMetadataJson().get("options").getAsJsonArray();
            return Lists.newArrayList(types.iterator());
        } else {
            return new ArrayList<JsonElement>();
        }
    }

    public static JsonElement findByValue(List<JsonElement> options, final String value)
    {
        // Guava's find with a default returns the first option whose "value" string equals value,
        // or null when none does. An option that is not an object, or lacks "value", throws from
        // the predicate.
        return Iterables.find(options, new Predicate<JsonElement>()
        {
            @Override
            public boolean apply(JsonElement input)
            {
                return input.getAsJsonObject().get("value").getAsString().equals(value);
            }
        }, null);
    }

    // -- Callbacks

    public String getLabel(JsonObject object)
    {
        // Unlike the adapter's getLabel, a missing "label" makes this throw rather than return an
        // empty string.
        return object.get("label").getAsString();
    }

    public String getValue(JsonObject object)
    {
        return object.get("value").getAsString();
    }

    @Override
    public void onSelected(JsonObject value)
    {
        PickListAdapter adapter = (PickListAdapter) mListView.getAdapter();
        String jsonValue = adapter.getValue(value);
        adapter.getLabel(value);
        // Only the option's "value" string is stored in the tag. The label is recovered later
        // through humanReadableString.
        Object serializedValue = new StringSerializer().serialize(jsonValue);
        mRootView.setTag(R.id.field_value, serializedValue);
        // Let the activity know the field value tag has been updated
        mCallbacks.onValueChanged(this, mField, mRootView);
    }
}
