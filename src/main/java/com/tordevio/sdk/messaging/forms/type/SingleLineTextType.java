/*
 * Creates a single-line text input. It inflates the edit-text layout, lets the inherited
 * configureEditText set it up with the field and callbacks, then forces one line and a Next
 * keyboard action on the result. The type holds no state, so parcelling writes and reads nothing.
 */
package com.tordevio.sdk.messaging.forms.type;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.method.SingleLineTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.tordevio.app.R;
import com.tordevio.sdk.messaging.dao.Field;
import com.tordevio.sdk.util.view.ColoredEditText;

public class SingleLineTextType extends FieldType implements Parcelable {

  public static final String CODE = "SINGLE-LINE";

  @Override
  public View createView(Context context, final Field field, final IFieldTypeCallbacks callbacks) {
    ColoredEditText editText = (ColoredEditText) ((LayoutInflater) context.getSystemService(
        Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.single_line_item, null);
    // The single-line settings below apply to the instance configureEditText returns, not
    // necessarily the one inflated.
    editText = configureEditText(field, editText, callbacks);

    editText.setSingleLine(true);
    // The keyboard's action key moves to the next field instead of inserting a line break.
    editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);

    // Shows any newline characters already in the text as spaces, so the content stays on one
    // visual line.
    editText.setTransformationMethod(new SingleLineTransformationMethod());

    return editText;
  }

  /**
   * Reads nothing, matching the empty writeToParcel.
   */
  private SingleLineTextType(Parcel in) {
  }

  public SingleLineTextType() {
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
  }

  public static final Creator<SingleLineTextType> CREATOR = new Creator<SingleLineTextType>() {
    @Override
    public SingleLineTextType createFromParcel(Parcel in) {
      return new SingleLineTextType(in);
    }

    @Override
    public SingleLineTextType[] newArray(int size) {
      return new SingleLineTextType[size];
    }
  };
}
