/*
 * Shows a form field as a labelled checkbox with a description text that changes with the box's
 * state. createView reads the starting state from an optional JSON element, stores the serialized
 * value as the view's field_value tag, and on each toggle updates the description and the tag
 * before notifying the callbacks. The descriptions come from the metadata keys true_description
 * and false_description. valueToString and humanReadableString turn a stored value back into text.
 */
package com.tordevio.sdk.messaging.forms.type;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.tordevio.app.R;
import com.tordevio.sdk.messaging.dao.Field;
import com.tordevio.sdk.messaging.forms.serialize.BooleanSerializer;
import com.google.gson.JsonElement;

public class BooleanType extends FieldType implements Parcelable {

  public final static String CODE = "BOOLEAN";
  /**
   * Shared by every instance, and used only to read stored values back.
   */
  protected final static BooleanSerializer mSerializer = new BooleanSerializer();

  public BooleanType() {}

  @Override
  public View createView(
      final Context context, final Field field, final IFieldTypeCallbacks callbacks) {
    // With no element, the box starts unchecked.
    return this.createView(context, field, callbacks, null);
  }

  public View createView(
      final Context context,
      final Field field,
      final IFieldTypeCallbacks callbacks,
      JsonElement element) {

    LayoutInflater inflater =
        (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    final View view = inflater.inflate(R.layout.checkbox_item, null);

    TextView label = (TextView) view.findViewById(R.id.checkbox_label);
    label.setText(field.getLabel());

    boolean checked = false;
    // Only a primitive element sets the state; a null element, JSON null, an object or an array
    // leaves the box unchecked.
    if (element != null && element.isJsonPrimitive()) {
      checked = element.getAsBoolean();
    }

    BooleanSerializer serializer = new BooleanSerializer();
    // The tag is set before any toggle, so the form can read a value the user never changed.
    view.setTag(R.id.field_value, serializer.serialize(checked));

    final TextView description =
        (TextView) view.findViewById(R.id.checkbox_description);

    displayDescription(description, checked, field);

    CheckBox checkbox = (CheckBox) view.findViewById(R.id.checkbox_view);
    checkbox.setChecked(checked);
    checkbox.setOnCheckedChangeListener(
        new CompoundButton.OnCheckedChangeListener() {

          @Override
          public void onCheckedChanged(CompoundButton button, boolean isChecked) {
            displayDescription(description, isChecked, field);
            // The tag is updated before onValueChanged, so the callback reads the new state.
            view.setTag(R.id.field_value, (new BooleanSerializer()).serialize(isChecked));
            callbacks.onValueChanged(BooleanType.this, field, view);
          }
        });

    return view;
  }

  private void displayDescription(TextView description, boolean checked, final Field field) {
    JsonElement desc = null;
    // The key follows the state, and with no metadata desc stays null.
    if (checked && field.getMetadataJson() != null) {
      desc = (JsonElement) field.getMetadataJson().get("true_description");
    } else if (field.getMetadataJson() != null) {
      desc = (JsonElement) field.getMetadataJson().get("false_description");
    }

    // The description is hidden when the current state has none, and shown with its text
    // otherwise.
    if (desc == null || !desc.isJsonPrimitive()) {
      description.setVisibility(View.GONE);
    } else {
      description.setText(desc.getAsString());
      description.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public String valueToString(Context context, Field field, JsonElement json) {
    Boolean val = (Boolean) mSerializer.deserialize(json);
    // Only true gives text; false or a null result gives null, so an unchecked box has no string
    // value.
    return val != null && val ? "true" : null;
  }

  @Override
  public String humanReadableString(Context context, Field field, JsonElement json) {
    Boolean val = (Boolean) mSerializer.deserialize(json);
    // Unlike valueToString, false and null both give No here.
    return val != null && val ? "Yes" : "No";
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {

  }

  public static final Parcelable.Creator<BooleanType> CREATOR =
      new Parcelable.Creator<BooleanType>() {
        public BooleanType createFromParcel(Parcel in) {
          return new BooleanType(in);
        }

        public BooleanType[] newArray(int size) {
          return new BooleanType[size];
        }
      };

  /**
   * Reads nothing from the parcel.
   */
  protected BooleanType(Parcel in) {}
}
