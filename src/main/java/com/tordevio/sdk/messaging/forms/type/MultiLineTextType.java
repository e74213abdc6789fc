/*
 * Reuses the single-line text field's EditText and turns it into a wrapping two-line input. The
 * Parcelable members carry no state, so unparcelling gives a fresh instance.
 */
package com.tordevio.sdk.messaging.forms.type;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.EditText;

import com.tordevio.sdk.messaging.dao.Field;

public class MultiLineTextType extends SingleLineTextType implements Parcelable {

  public static final String CODE = "MULTI-LINE";

  @Override
  public View createView(Context context, Field field, IFieldTypeCallbacks callbacks) {
    // The cast relies on the superclass view being an EditText.
    EditText view = (EditText) super.createView(context, field, callbacks);
    view.setSingleLine(false);
    view.setLines(2);
    return view;
  }

  // Parcelable

  public static final Parcelable.Creator<MultiLineTextType> CREATOR = new Parcelable.Creator<MultiLineTextType>() {
    public MultiLineTextType createFromParcel(Parcel in) {
      // Ignores the parcel contents.
      return new MultiLineTextType(in);
    }

    @Override
    public MultiLineTextType[] newArray(int size) {
      return new MultiLineTextType[size];
    }
  };

  public MultiLineTextType() {
  }

  private MultiLineTextType(Parcel in) {
    // nothing, nothing from single lined text needed
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // nothing, nothing from single lined text needed
  }
}
