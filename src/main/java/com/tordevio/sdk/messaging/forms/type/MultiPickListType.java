/*
 * Renders a multi-pick field as checkbox rows built from PickListType's options for the field, and
 * turns stored JSON arrays of option values into display strings. Each change in the adapter
 * arrives at onSelected, which stores a JsonArray of the chosen values on the root view's
 * field-value tag and tells the field-type callbacks. setSelectedValues restores a saved selection
 * by finding the list through its fixed id and switching matching options on, which again passes
 * through onSelected. createView has to run first, because it sets the list, root view, field and
 * callbacks those methods use.
 */
package com.tordevio.sdk.messaging.forms.type;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.tordevio.app.R;
import com.tordevio.sdk.messaging.dao.Field;
import com.tordevio.sdk.util.Strings;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MultiPickListType extends FieldType implements Parcelable, AdapterView.OnItemClickListener, MultiPickListAdapter.Callbacks  {

  public static final String CODE = "MULTI-PICK-LIST";

  protected View mRootView = null;
  protected ListView mListView = null;
  protected Context mContext;
  protected Field mField;
  protected IFieldTypeCallbacks mCallbacks;

  @Override
  public View createView(Context context, Field field, IFieldTypeCallbacks callbacks) {
    mContext = context;
    mField = field;
    mCallbacks = callbacks;

    // Prepare list view
    mListView = new ListView(context);
    mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
    mListView.setOnItemClickListener(this);
    mListView.setScrollContainer(false);

    List<JsonObject> listOptions = new ArrayList<JsonObject>();
    List<JsonElement> options = PickListType.getOptions(field);
    for (JsonElement e : options) {
      listOptions.add(e.getAsJsonObject());
    }

    // The adapter is only held locally; later code gets it back through mListView.getAdapter().
    MultiPickListAdapter mAdapter = new MultiPickListAdapter(context, field, listOptions, this);
    mListView.setAdapter(mAdapter);

    // Give the ListView a default ID. This is needed to find the listview by ID in
    // the setSelectedValues method.
    mListView.setId(R.id.value_list);

    FrameLayout frameLayout = new FrameLayout(context);
    // The height comes from PickListType's sizing of the list with its adapter already set.
    frameLayout.addView(mListView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
        PickListType.getDesiredListViewHeight(mListView)));
    frameLayout.setScrollContainer(false);
    mRootView = frameLayout;
    return mRootView;
  }

  /**
   * Validate the value of multi pick lists. The selected values are split on ", "
   * and passed to the field's own validation.
   */
  @Override
  public String validate(View view, Field field) {
    // Validate myself
    String value = getValue(view, field);
    Log.d("eleos-mob-sdk.messaging", "Validating field; code=" + field.getCode() + " value=" + value);
    // A null value reaches the field's validation as null; otherwise the string is split on
    // comma-space, so "a, b" becomes ["a", "b"].
    return field.validate((value == null) ? null : value.split(", "));
  }

  @Override
  public String valueToString(Context context, Field field, JsonElement value) {
    // A value that isn't a JSON array is treated as empty, which ends in an empty string.
    JsonArray vals = null;
    List<JsonElement> options = PickListType.getOptions(field);

    try {
      vals = value.getAsJsonArray();
    } catch (Exception e) {
      vals = new JsonArray();
    }

    List<String> values = new ArrayList<String>();
    for (int i = 0; i < vals.size(); i++) {
      try {
        // Keeps only entries that match an option and outputs that option's value, so ["x", "q"]
        // with only x as an option gives "x"; an entry that fails to convert is logged and
        // skipped.
        JsonElement option = PickListType.findByValue(options, vals.get(i).getAsString());
        if (option != null) {
          values.add(option.getAsJsonObject().get("value").getAsString());
        }
      } catch (Exception e) {
        Log.e("eleos-mob-sdk.messaging", "Invalid value: " + "field=" + field.getCode() + ", val=" + vals.get(i).toString());
      }
    }

    if (values.size() > 0) {
      return Strings.join(values, ", ");
    } else {
      return "";
    }
  }

  @Override
  public String humanReadableString(Context context, Field field, JsonElement value) {
    List<JsonElement> options = PickListType.getOptions(field);

    // Outputs option labels, not values, joined with comma-space; JSON null or no matching entries
    // give an empty string.
    if (!value.isJsonNull()) {
      JsonArray vals = value.getAsJsonArray();
      List<String> labels = new ArrayList<String>();
      for (int i = 0; i < vals.size(); i++) {
        final JsonElement option = PickListType.findByValue(options, vals.get(i).getAsString());
        if (option != null) {
          labels.add(option.getAsJsonObject().get("label").getAsString());
        }
      }

      if (labels.size() > 0) {
        return Strings.join(labels, ", ");
      }
    }

    return "";
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // Flips the tapped position through the adapter, which then reports back through onSelected.
    MultiPickListAdapter a = (MultiPickListAdapter) mListView.getAdapter();
    a.toggleSelectedPosition(position);
  }

  /**
   * Only switches matching options on; options already selected but absent from value stay
   * selected. It needs the view tree from createView, because the list is found by
   * R.id.value_list.
   */
  public static void setSelectedValues(Field field, View convertView, JsonArray value) {
    ListView listView = (ListView) convertView.findViewById(R.id.value_list);
    Set<String> selectedValues = new HashSet<String>();
    for(JsonElement e: value) {
      selectedValues.add(e.getAsString());
    }

    List<JsonElement> options = PickListType.getOptions(field);
    for (int i = 0; i < options.size(); i++) {
      String optionValue = options.get(i).getAsJsonObject().get("value").getAsString();
      if (selectedValues.contains(optionValue)) {
        MultiPickListAdapter a = (MultiPickListAdapter) listView.getAdapter();
        a.toggleSelectedPosition(i, true);
      }
    }
  }

  /*
   * Callbacks on changed values from the picker.
   * @see com.tordevio.sdk.messaging.forms.type.MultiPickListAdapter.Callbacks#onSelected(java.util.List)
   */
  @Override
  public void onSelected(List<JsonObject> objects) {
    MultiPickListAdapter a = (MultiPickListAdapter) mListView.getAdapter();
    JsonArray selectedArray = new JsonArray();
    for (JsonObject object : objects) {
      // getValue gives an empty string for an object whose value key is missing or null.
      selectedArray.add(new JsonPrimitive(a.getValue(object)));
    }
    // The JsonArray itself, not a serialized string, becomes the field value on the root view.
    mRootView.setTag(R.id.field_value, selectedArray);
    mCallbacks.onValueChanged(this, mField, mRootView);
  }

  // Parcelable

  public static final Parcelable.Creator<MultiPickListType> CREATOR = new Parcelable.Creator<MultiPickListType>() {
    public MultiPickListType createFromParcel(Parcel in) {
      return new MultiPickListType(in);
    }

    @Override
    public MultiPickListType[] newArray(int size) {
      return new MultiPickListType[size];
    }
  };

  public MultiPickListType() {
  }

  private MultiPickListType(Parcel in) {
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
  }

}
