/*
 * Lets the user pick a combined date and time through two tappable text views side by side, each
 * opening its own platform picker dialog. Partial input is kept in view tags: the container's
 * intermediate_field_value holds the chosen Date, and the time view's tag holds {hour, minute}. A
 * picker writes the serialized value to the container's field_value tag and calls onValueChanged
 * only once both parts are known, so the pickers can be used in either order. A prefill string
 * sets all three tags at once, and dismiss closes any open dialog.
 */
package com.tordevio.sdk.messaging.forms.type;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.tordevio.app.R;
import com.tordevio.sdk.messaging.dao.Field;
import com.tordevio.sdk.messaging.forms.serialize.DateTimeSerializer;
import com.google.gson.JsonElement;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateTimeType extends FieldType implements Parcelable {
    private static final String LOG_TAG = DateTimeType.class.getName();

    public static final String CODE = "DATETIME";
    /**
     * Shared by all instances; it serializes the combined Date for field_value and deserializes it
     * for humanReadableString.
     */
    protected static final DateTimeSerializer mSerializer = new DateTimeSerializer();
    /**
     * Set only from a prefill that parses, and the pickers never update it, so each dialog opens
     * at the prefill moment or, without one, at the current time.
     */
    private Date mPrefillDate;
    /**
     * These two fields hold only the most recently opened dialog of each kind, and those are the
     * dialogs dismiss can close.
     */
    private DatePickerDialog mDateDialog;
    private TimePickerDialog mTimeDialog;

    @Override
    public View createView(Context context, final Field field, IFieldTypeCallbacks callbacks) {
        return createView(context, field, callbacks, null);
    }

    public View createView(Context context, final Field field,
            final IFieldTypeCallbacks callbacks, JsonElement prefill) {

        final TextView date = (TextView)LayoutInflater.from(context).inflate(R.layout.picker_text_view, null);
        date.setHint("Date");
        final TextView time = (TextView)LayoutInflater.from(context).inflate(R.layout.picker_text_view, null);
        time.setHint("Time");

        final LinearLayout layout = new LinearLayout(context);
        // Equal weights of 1 split the row's spare width evenly between date and time.
        date.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        time.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        // The field code goes in the container's unkeyed tag; values use the keyed tags.
        layout.setTag(field.getCode());
        layout.addView(date);
        layout.addView(time);

        // Prefill
        if (prefill != null && !prefill.isJsonNull()) {
            String dt = prefill.getAsString();
            try {
                Log.d(LOG_TAG, "Prefill date: " + dt);
                // A string that does not match DateTimeSerializer's format is logged, and the
                // views stay empty instead of failing.
                mPrefillDate = DateTimeSerializer.TRUNCATED_DATETIME_FORMAT.parse(dt);
                date.setText(new SimpleDateFormat(DATE_FORMAT_PATTERN).format(mPrefillDate));
                time.setText(new SimpleDateFormat(TIME_FORMAT_PATTERN).format(mPrefillDate));
                layout.setTag(R.id.field_value, new DateTimeSerializer().serialize(mPrefillDate));
                Calendar prefillCal = Calendar.getInstance();
                prefillCal.setTime(mPrefillDate);
                // Storing {hour, minute} here lets a later date pick see that a time is already
                // known and publish at once.
                time.setTag(new Integer[] { prefillCal.get(Calendar.HOUR_OF_DAY), prefillCal.get(Calendar.MINUTE) });
                layout.setTag(R.id.intermediate_field_value, mPrefillDate);
            } catch (ParseException e) {
                Log.i(LOG_TAG, "Error parsing date: " + e.getMessage());
            }
        }

        date.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // mPrefillDate is read when the view is tapped, not when the listener is created.
                showDatePicker(layout, date, time, field, callbacks, mPrefillDate);
            }
        });

        time.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showTimePicker(layout, time, field, callbacks, mPrefillDate);
            }
        });

        return layout;
    }

    @Override
    public String humanReadableString(Context context, Field field, JsonElement value) {
        try {
            Date d = (Date)mSerializer.deserialize(value);
            // A null deserialized value shows as an empty string; any exception, including a
            // failed cast, shows "[error]".
            return (d == null) ? "" : DateFormat.getDateFormat(context).format(d) + ", " +
                    DateFormat.getTimeFormat(context).format(d);
        } catch (Exception e) {
            return "[error]";
        }
    }

    protected void showDatePicker(final View labelView, final TextView date,
            final TextView time, final Field field, final IFieldTypeCallbacks callbacks, Date prefill) {
        Log.d(LOG_TAG, "showDatePicker()");

        final Calendar cal = Calendar.getInstance();
        if (prefill != null) {
            cal.setTime(prefill);
        } else {
            Log.d(LOG_TAG, "Prefill is null, using: " + cal.getTimeZone());
        }

        mDateDialog = new DatePickerDialog(date.getContext(), new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // The time view's tag holds {hour, minute} once a time was picked or prefilled.
                Integer[] timeArray = (Integer[])time.getTag();
                // The year is reduced by 1900 because this Date constructor counts years from
                // 1900; monthOfYear is already zero-based, as the constructor expects. A null
                // timeArray makes combineDateTime use midnight.
                Date d = combineDateTime(new Date(year - 1900, monthOfYear, dayOfMonth), timeArray);
                labelView.setTag(R.id.intermediate_field_value, d);
                date.setText(new SimpleDateFormat(DATE_FORMAT_PATTERN).format(d));

                // Update date once both date and time fields have been filled
                if (timeArray != null) {
                    labelView.setTag(R.id.field_value, mSerializer.serialize(d));
                    callbacks.onValueChanged(DateTimeType.this, field, labelView);
                }
            }

        }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        mDateDialog.show();
    }

    protected void showTimePicker(final View labelView, final TextView time,
            final Field field, final IFieldTypeCallbacks callbacks, Date prefill) {
        final Calendar cal = Calendar.getInstance();
        if (prefill != null) {
            cal.setTime(prefill);
        } else {
            Log.d(LOG_TAG, "Prefill is null, using: " + cal.getTimeZone());
        }

        mTimeDialog = new TimePickerDialog(time.getContext(), new TimePickerDialog.OnTimeSetListener() {

            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                Integer[] timeArray = new Integer[] { hourOfDay, minute };
                time.setTag(timeArray);
                // Null until a date has been picked or prefilled.
                Date d = (Date)labelView.getTag(R.id.intermediate_field_value);
                // Even with no date, combineDateTime returns a Date, so the time text can be
                // shown; for example, hour 14 and minute 5 display as "2:05 PM" in an English
                // locale. In that case nothing is stored on the container.
                Date combined = combineDateTime(d, timeArray);
                time.setText(new SimpleDateFormat(TIME_FORMAT_PATTERN).format(combined));

                // Update date once both date and time fields have been filled
                if (d != null) {
                    // Keeps intermediate_field_value equal to the value just published.
                    labelView.setTag(R.id.intermediate_field_value, combined);
                    labelView.setTag(R.id.field_value, mSerializer.serialize(combined));
                    callbacks.onValueChanged(DateTimeType.this, field, labelView);
                }
            }

        }, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), false);
        mTimeDialog.show();
    }

    /**
     * Does nothing for a dialog never opened or already closed.
     */
    public void dismiss() {
        if (mDateDialog != null && mDateDialog.isShowing()) {
            mDateDialog.dismiss();
        }
        if (mTimeDialog != null && mTimeDialog.isShowing()) {
            mTimeDialog.dismiss();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<DateTimeType> CREATOR = new Creator<DateTimeType>() {
        @Override
        public DateTimeType createFromParcel(Parcel src) {
            return new DateTimeType(src);
        }

        @Override
        public DateTimeType[] newArray(int size) {
            return new DateTimeType[size];
        }
    };

    public DateTimeType() {
    }

    private DateTimeType(Parcel src) {
    }

}
