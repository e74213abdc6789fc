/*
 * Lets the user pick a calendar date, without a time of day, through one tappable text view that
 * opens the platform date picker. DateSerializer stores the chosen date in that same view's
 * field_value tag, where the base class getValue reads it, and every pick calls onValueChanged. An
 * optional prefill in yyyy-MM-dd form sets both the text and the tag.
 */
package com.tordevio.sdk.messaging.forms.type;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.tordevio.app.R;
import com.tordevio.sdk.messaging.dao.Field;
import com.tordevio.sdk.messaging.forms.serialize.DateSerializer;
import com.tordevio.sdk.messaging.forms.serialize.TypeSerializer;
import com.google.gson.JsonElement;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateType extends FieldType implements Parcelable {
    private static final String LOG_TAG = DateType.class.getName();

    public static final String CODE = "DATE";
    /**
     * Used only by humanReadableString; the prefill and picker paths create their own
     * DateSerializer.
     */
    protected static final DateSerializer mSerializer = new DateSerializer();
    private DatePickerDialog mDialog;
    /**
     * The parsed prefill is used only as the picker's starting date; picks do not change it, so
     * the dialog reopens at the prefill or at today.
     */
    private Date mPrefillDate;

    @Override
    public View createView(Context context, final Field field, IFieldTypeCallbacks callbacks) {
        return createView(context, field, callbacks, null);
    }

    public View createView(Context context, final Field field,
            final IFieldTypeCallbacks callbacks, JsonElement prefill) {

        final TextView t = (TextView)LayoutInflater.from(context).inflate(R.layout.picker_text_view, null);
        t.setHint("Date");

        // Prefill
        if (prefill != null && !prefill.isJsonNull()) {
            String d = prefill.getAsString();
            try {
                Log.d(LOG_TAG, "Prefill date: " + d);
                // Parses to local midnight; a value that does not match the pattern is logged and
                // leaves the view empty.
                mPrefillDate = new SimpleDateFormat("yyyy-MM-dd").parse(d);
                t.setText(new SimpleDateFormat(DATE_FORMAT_PATTERN).format(mPrefillDate));
                t.setTag(R.id.field_value, new DateSerializer().serialize(mPrefillDate));
            } catch (ParseException e) {
                Log.i(LOG_TAG, "Error parsing date: " + e.getMessage());
            }
        }

        t.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // mPrefillDate is read when the view is tapped.
                showDatePicker(t, field, callbacks, mPrefillDate);
            }
        });
        return t;
    }

    @Override
    public String humanReadableString(Context context, Field field, JsonElement value) {
        Date d = (Date)mSerializer.deserialize(value);
        // A null result shows as an empty string; otherwise the device's locale date format is
        // used.
        return (d == null) ? "" : DateFormat.getDateFormat(context).format(d);
    }

    /**
     * Returns the same view it was given.
     */
    protected TextView showDatePicker(final TextView t, final Field field, final IFieldTypeCallbacks callbacks, Date prefill) {
        final TypeSerializer serializer = new DateSerializer();

        final Calendar cal = Calendar.getInstance();
        if (prefill != null) {
            cal.setTime(prefill);
        }

        mDialog = new DatePickerDialog(t.getContext(), new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // The year is reduced by 1900 for this Date constructor, and monthOfYear is
                // already zero-based; the result is local midnight.
                Date d = new Date(year - 1900, monthOfYear, dayOfMonth);
                t.setTag(R.id.field_value, serializer.serialize(d));
                t.setText(new SimpleDateFormat(DATE_FORMAT_PATTERN).format(d));
                // Every pick publishes at once because a single picker yields a complete value.
                callbacks.onValueChanged(DateType.this, field, t);
            }

        }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        mDialog.show();
        return t;
    }

    /**
     * Closes the last opened dialog if it is still showing.
     */
    public void dismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<DateType> CREATOR = new Creator<DateType>() {
        @Override
        public DateType createFromParcel(Parcel src) {
            return new DateType(src);
        }

        @Override
        public DateType[] newArray(int size) {
            return new DateType[size];
        }
    };

    public DateType() {
    }

    private DateType(Parcel src) {
    }
}
