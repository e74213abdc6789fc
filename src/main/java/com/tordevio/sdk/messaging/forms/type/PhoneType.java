/*
 * Supplies the input view for phone-number form fields. It inflates the generic single-line item
 * layout and configures it with the phone input type through the four-argument configureEditText.
 * No value watcher is passed, so unlike NumberType, how the text reaches the field value is left
 * to that overload. The type keeps no state, so its parcel form is empty.
 */
package com.tordevio.sdk.messaging.forms.type;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;

import com.tordevio.app.R;
import com.tordevio.sdk.messaging.dao.Field;
import com.tordevio.sdk.util.view.ColoredEditText;

public class PhoneType extends FieldType implements Parcelable
{
    public static final String CODE = "PHONE";

    @Override
    public View createView(Context context, Field field, FieldType.IFieldTypeCallbacks callbacks)
    {
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ColoredEditText view = (ColoredEditText) li.inflate(R.layout.single_line_item, null);
        // TYPE_CLASS_PHONE only selects a phone keypad; it does not make the editor reject other
        // characters.
        return configureEditText(field, view, InputType.TYPE_CLASS_PHONE, callbacks);
    }

    public PhoneType()
    {
    }

    private PhoneType(Parcel source)
    {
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

    /**
     * Needs no data from the parcel because writeToParcel writes nothing.
     */
    public static final Parcelable.Creator<PhoneType> CREATOR = new Parcelable.Creator<PhoneType>()
    {
        @Override
        public PhoneType createFromParcel(Parcel source)
        {
            return new PhoneType(source);
        }

        @Override
        public PhoneType[] newArray(int size)
        {
            return new PhoneType[size];
        }
    };
}
