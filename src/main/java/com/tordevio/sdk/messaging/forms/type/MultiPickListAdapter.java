/*
 * Backs a multi-select list of JSON option objects with one checkbox row per object, showing each
 * object's label. Selected positions are kept in a set. Each toggle updates the set, sends the
 * selected objects in position order to Callbacks.onSelected, and then sets the matching checkbox,
 * which getView stores by position as rows are bound.
 */
package com.tordevio.sdk.messaging.forms.type;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.tordevio.app.R;
import com.tordevio.sdk.messaging.dao.Field;
import com.google.common.collect.Ordering;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MultiPickListAdapter extends ArrayAdapter<JsonObject> {

  public static interface Callbacks {
    void onSelected(List<JsonObject> objects);
  }

  /**
   * Constructor. Specify the Context to inflate layout with,
   * the Field being edited, the List of entities to display in this view,
   * and the Callbacks to forward to.
   */
  public MultiPickListAdapter(Context ctx, Field field, List<JsonObject> objects, Callbacks callbacks) {
    super(ctx, R.layout.multi_pick_list_item, objects);
    mCallbacks = callbacks;
    mObjects = objects;
    mField = field;
    // One checkbox slot per option, sized from the list at construction.
    mCheckBoxes = new CheckBox[mObjects.size()];
  }

  protected List<JsonObject> getSelectedObjects() {
    List<JsonObject> selectedObjects = new ArrayList<JsonObject>();
    // Sorting the set's positions keeps list order: a selection of {3, 0} yields object 0, then
    // object 3.
    List<Integer> p = Ordering.natural().<Integer>immutableSortedCopy(mSelectedPositions);
    for (Integer i : p) {
      selectedObjects.add(mObjects.get(i));
    }
    return selectedObjects;
  }

  public boolean isSelected(int position) {
    return mSelectedPositions.contains(position);
  }

  @Override
  public int getCount() {
    return mObjects.size();
  }

  public String getLabel(int position) {
    return getLabel(getItem(position).getAsJsonObject());
  }

  public String getValue(int position) {
    return getValue(getItem(position).getAsJsonObject());
  }

  /**
   * A missing or JSON-null label gives an empty string; any other value goes through getAsString.
   */
  public String getLabel(JsonObject obj) {
    JsonElement jLabel = obj.get("label");
    if (jLabel != null && !jLabel.isJsonNull()) {
      return jLabel.getAsString();
    } else {
      return "";
    }
  }

  public String getValue(JsonObject obj) {
    JsonElement jValue = obj.get("value");
    if (jValue != null && !jValue.isJsonNull()) {
      return jValue.getAsString();
    } else {
      return "";
    }
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
      Context.LAYOUT_INFLATER_SERVICE);

    // Any tagged convertView is reused, because this adapter only produces one row type.
    if (convertView == null || convertView.getTag() == null) {
      convertView = inflater.inflate(R.layout.multi_pick_list_item, null);

      ViewHolder holder = new ViewHolder();
      holder.value = (TextView) convertView.findViewById(R.id.label_value);
      holder.radio = (CheckBox) convertView.findViewById(R.id.radio);

      convertView.setTag(holder);
    }

    ViewHolder holder = (ViewHolder) convertView.getTag();

    holder.value.setText(getLabel(position));

    // Indicate this entry is selected
    if (isSelected(position)) {
      holder.radio.setChecked(true);
    } else {
      holder.radio.setChecked(false);
    }

    // Records the checkbox for this position so a later toggle can set it directly.
    mCheckBoxes[position] = holder.radio;

    // Flips the position based on the selection set, not on the widget's own state.
    holder.radio.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        toggleSelectedPosition(position);
      }
    });

    return convertView;
  }

  protected void toggleSelectedPosition(int position) {
    toggleSelectedPosition(position, !isSelected(position));
  }

  /**
   * Adding a position already present, or removing one that is absent, leaves the set unchanged
   * but still sends onSelected. The callback fires before the checkbox changes, and getView must
   * already have stored a checkbox at that position.
   */
  protected void toggleSelectedPosition(int position, boolean selected) {
    if (selected) {
      mSelectedPositions.add(position);
      mCallbacks.onSelected(getSelectedObjects());
      mCheckBoxes[position].setChecked(true);
    } else {
      mSelectedPositions.remove(position);
      mCallbacks.onSelected(getSelectedObjects());
      mCheckBoxes[position].setChecked(false);
    }
  }

  static class ViewHolder {
    public CheckBox radio;
    public TextView value;
  }

  /**
   * Stores positions, not values, so equal values at different rows are tracked separately.
   */
  protected Set<Integer> mSelectedPositions = new HashSet<Integer>();

  protected List<JsonObject> mObjects;
  protected Field mField;

  protected CheckBox[] mCheckBoxes;

  protected Callbacks mCallbacks = null;

}
