/*
 * Supplies the input view for numeric form fields. createView inflates a single-line number layout
 * and passes it to the inherited configureEditText with a decimal-number input type and a
 * NumberTextWatcher, which parses the text and stores the result in the view's field_value tag.
 * The type holds no state, so parceling writes nothing and rebuilding reads nothing.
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

public class NumberType extends FieldType implements Parcelable
{
    public static final String CODE = "NUMBER";

    @Override
    public View createView(Context context, Field field, FieldType.IFieldTypeCallbacks callbacks)
    {
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ColoredEditText view = (ColoredEditText) li.inflate(R.layout.single_line_number, null);
        // The decimal flag lets the keyboard offer a separator, and the watcher clears the tag
        // while the text does not yet parse as a double.
        return configureEditText(field, view, InputType.TYPE_CLASS_NUMBER
            | InputType.TYPE_NUMBER_FLAG_DECIMAL, new NumberTextWatcher(view), callbacks);
    }

    public NumberType()
    {
    }

    private NumberType(Parcel source)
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
     * Builds an empty instance from the parcel without reading it, matching writeToParcel, which
     * writes nothing.
     */
    public static final Parcelable.Creator<NumberType> CREATOR = new Parcelable.Creator<NumberType>()
    {
        @Override
        public NumberType createFromParcel(Parcel source)
        {
            return new NumberType(source);
        }

        @Override
        public NumberType[] newArray(int size)
        {
            return new NumberType[size];
        }
    };
}
