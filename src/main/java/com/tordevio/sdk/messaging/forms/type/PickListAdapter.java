/*
 * Adapts a list of JSON option objects, read through their "label" and "value" members, into rows
 * that each show a label and a radio button, and tracks a single selected position. Each getView
 * call records the row's radio button under its position. setSelectedPosition can then recheck
 * every recorded button at once and report the chosen object through Callbacks.onSelected. The
 * selection starts at -1, meaning nothing is chosen.
 */
package com.tordevio.sdk.messaging.forms.type;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.tordevio.app.R;
import com.tordevio.sdk.messaging.dao.Field;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

public class PickListAdapter extends ArrayAdapter<JsonObject>
{

    public interface Callbacks
    {

        public void onSelected(JsonObject value);
    }

    /**
     * -1 means no selection. getSelectedObject returns null for it and for any index outside the
     * list.
     */
    protected int mSelectedPosition = -1;
    protected List<JsonObject> mObjects;
    protected Field mField;
    protected Callbacks mCallbacks = null;
    /**
     * Sized once from the list given to the constructor. A row position beyond that size has no
     * slot.
     */
    protected RadioButton[] mRadioButtons;

    public PickListAdapter(Context context, Field field, List<JsonObject> objects, Callbacks callbacks)
    {
        super(context, R.layout.pick_list_item, objects);
        mCallbacks = callbacks;
        mObjects = objects;
        mField = field;
        mRadioButtons = new RadioButton[mObjects.size()];
    }

    protected JsonObject getSelectedObject()
    {
        if (mSelectedPosition < mObjects.size() && mSelectedPosition >= 0) {
            return mObjects.get(mSelectedPosition);
        } else {
            return null;
        }
    }

    @Override
    public int getCount()
    {
        return mObjects.size();
    }

    public String getLabel(int position)
    {
        return getLabel(getItem(position).getAsJsonObject());
    }

    public String getValue(int position)
    {
        return getValue(getItem(position).getAsJsonObject());
    }

    /**
     * A missing or JSON-null "label" yields an empty string, so rows always get text. A label that
     * is a JSON object makes getAsString throw.
     */
    public String getLabel(JsonObject object)
    {
        JsonElement e = object.get("label");
        if (e == null || e.isJsonNull()) {
            return "";
        } else {
            return e.getAsString();
        }
    }

    /**
     * Same rules as getLabel, applied to "value". An option without a value reads as "".
     */
    public String getValue(JsonObject object)
    {
        JsonElement e = object.get("value");
        if (e == null || e.isJsonNull()) {
            return "";
        } else {
            return e.getAsString();
        }
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent)
    {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // If neither a new view or a re-usable view tag was passed in, then
        // create a new view with all the children
        if (view == null || view.getTag() == null) {

            // Inflated with a null parent, so the row's root layout params from the XML are not
            // applied here.
            view = inflater.inflate(R.layout.pick_list_item, null);

            ViewHolder vh = new ViewHolder();
            vh.value = (TextView) view.findViewById(R.id.label_value);
            vh.radio = (RadioButton) view.findViewById(R.id.radio);

            view.setTag(vh);
        }

        ViewHolder vh = (ViewHolder) view.getTag();
        vh.value.setText(getLabel(position));
        // The checked state is set explicitly on every bind, because a recycled row still shows
        // the state of the row it last displayed.
        if (mSelectedPosition == position) {
            vh.radio.setChecked(true);
        } else {
            vh.radio.setChecked(false);
        }

        // Keeps the button that currently displays this position, so setSelectedPosition can reach
        // it later without the list.
        mRadioButtons[position] = vh.radio;

        // Set the listeners
        vh.radio.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Clicking the radio itself selects the row, just as a row click does through the
                // list's item listener.
                setSelectedPosition(position);
            }
        });

        return view;
    }

    /**
     * Does nothing when the position is already selected, so the callback fires only on a change.
     * Otherwise it stores the position and reports the object, or null if the position is out of
     * range. It then checks only the matching stored button. Example: with 0 selected, choosing 2
     * sends option 2 to onSelected, checks button 2 and unchecks buttons 0 and 1.
     */
    protected void setSelectedPosition(int position)
    {
        if (position != mSelectedPosition) {
            mSelectedPosition = position;
            mCallbacks.onSelected(getSelectedObject());
            for (int i = 0; i < mRadioButtons.length; i++) {
                if (i == mSelectedPosition) {
                    mRadioButtons[i].setChecked(true);
                } else {
                    mRadioButtons[i].setChecked(false);
                }
            }
        }
    }

    /**
     * Cached in the row's tag, so rebinding a recycled row skips the findViewById lookups.
     */
    static class ViewHolder
    {
        public TextView value;
        public RadioButton radio;
    }
}
