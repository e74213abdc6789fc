/*
 * Base for form field types: each subclass builds an input view for a Field and keeps the entered
 * value as a JsonElement in that view's field_value tag. getValue turns the tag into a string
 * through valueToString, and validate passes that string to Field.validate. startValidateTask runs
 * the check in a ValidationTask, and setValidationError then shows the result on the label view
 * held in the field_label_view tag. fromCode creates a subclass instance from a type code through
 * the static registry, and the configureEditText helpers make text inputs report onValueChanged on
 * focus loss or an editor action.
 */
package com.tordevio.sdk.messaging.forms.type;

import android.content.Context;
import android.os.Parcelable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.tordevio.app.R;
import com.tordevio.sdk.messaging.dao.Field;
import com.tordevio.sdk.messaging.forms.internal.ValidationTask;
import com.tordevio.sdk.messaging.forms.serialize.StringSerializer;
import com.tordevio.sdk.util.view.ColoredEditText;
import com.google.gson.JsonElement;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public abstract class FieldType implements Parcelable {
    private static final String LOG_TAG = FieldType.class.getName();

    /**
     * Abbreviated weekday and month, day of month and four-digit year; the pickers use it only for
     * display text, not for stored values.
     */
    protected static final String DATE_FORMAT_PATTERN = "EEE, MMM d, yyyy";
    /**
     * 12-hour time with an AM/PM marker; hour 14, minute 5 formats as "2:05 PM" in an English
     * locale.
     */
    protected static final String TIME_FORMAT_PATTERN = "h:mm aa";

    public abstract View createView(Context context, Field field, IFieldTypeCallbacks callbacks);

    /**
     * Subclasses may override getValue, as CurrentLocationType does, so validation can also
     * refresh the stored value.
     */
    public String validate(View labelView, Field field) {
        String value = getValue(labelView, field);
        Log.d("eleos-mob-sdk.messaging", "Validating field; code=" + field.getCode() + " value=" + value);
        return field.validate(value);
    }

    /**
     * Reads the serialized JSON value stored in the view's field_value tag
     * and converts it to a string.
     *
     * @return field value as a string
     */
    public String getValue(View labelView, Field field) {
        JsonElement tag = (JsonElement)labelView.getTag(R.id.field_value);
        // A missing tag or JSON null yields null, so an empty field reaches validation as null.
        return (tag != null && !tag.isJsonNull()) ? valueToString(labelView.getContext(), field, tag) : null;
    }

    /**
     * A null error removes the icon and restores the label, or blanks it for fields without an
     * input; a view without a label tag is left alone.
     */
    public void setValidationError(Field field, View labelView, String validationError) {
        TextView tv = (TextView)labelView.getTag(R.id.field_label_view);
        if (tv != null) {
            if (validationError != null) {
                tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.android_indicator_input_error, 0, 0, 0);
                tv.setCompoundDrawablePadding(12);
                tv.setText(validationError);
            } else {
                tv.setText(field.hasInputField() ? field.getLabel() : "");
                tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        }
    }

    /**
     * Only primitives are converted; objects and arrays give null unless a subclass overrides
     * this.
     */
    public String valueToString(Context context, Field field, JsonElement value) {
        if (value.isJsonPrimitive()) {
            return value.getAsString();
        }

        return null;
    }

    public String humanReadableString(Context context, Field field, JsonElement value) {
        return valueToString(context, field, value);
    }

    /**
     * Called after the stored value changes: on each complete picker selection, and for text
     * inputs on focus loss or an editor action.
     */
    public static interface IFieldTypeCallbacks {
        public void onValueChanged(FieldType type, Field field, View view);
    }

    /**
     * Keys are the type codes fromCode accepts; each class needs an accessible no-argument
     * constructor.
     */
    protected static final HashMap<String, Class<? extends FieldType>> FIELD_TYPES = new HashMap<String, Class<? extends FieldType>>();
    static {
        FIELD_TYPES.put("CURRENCY", CurrencyType.class);
        FIELD_TYPES.put(DateTimeType.CODE, DateTimeType.class);
        FIELD_TYPES.put(DateType.CODE, DateType.class);
        FIELD_TYPES.put("MULTI-LINE", MultiLineTextType.class);
        FIELD_TYPES.put("NUMBER", NumberType.class);
        FIELD_TYPES.put("PHONE", PhoneType.class);
        FIELD_TYPES.put("PICK-LIST", PickListType.class);
        FIELD_TYPES.put("SINGLE-LINE", SingleLineTextType.class);
        FIELD_TYPES.put("CHAT", ChatType.class);
        FIELD_TYPES.put("STATIC-TEXT", StaticTextType.class);
        FIELD_TYPES.put("LOAD-LIST", LoadListType.class);
        FIELD_TYPES.put("MULTI-PICK-LIST", MultiPickListType.class);
        FIELD_TYPES.put("SCAN-MODE", ScanModeType.class);
        FIELD_TYPES.put(CurrentLocationType.CODE, CurrentLocationType.class);
        FIELD_TYPES.put("AUTOMATIC-CURRENT-LOCATION", AutomaticCurrentLocationType.class);
        FIELD_TYPES.put("BOOLEAN", BooleanType.class);
        FIELD_TYPES.put("SOUND-PICKER", SoundPickerType.class);
        FIELD_TYPES.put("BARCODE", BarcodeType.class);
        FIELD_TYPES.put("RATING", RatingType.class);
        FIELD_TYPES.put("RECIPIENT-PICKER", RecipientPickerType.class);
        FIELD_TYPES.put("SIGNATURE", SignatureType.class);
    }

    public static FieldType fromCode(String fieldTypeCode) throws InvalidFieldTypeCodeException {
        try {
            // An unknown code makes get return null, which is reported as InvalidFieldTypeCodeException.
            Class<? extends FieldType> type = FIELD_TYPES.get(fieldTypeCode);
            if (type == null) {
                throw new InstantiationException("Unknown field type code: " + fieldTypeCode);
            }
            // Class.newInstance calls the no-argument constructor, so each instance starts without
            // state; construction failures are wrapped like unknown codes.
            return type.newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
            throw new InvalidFieldTypeCodeException(e);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            throw new InvalidFieldTypeCodeException(e);
        }
    }

    public void startValidateTask(View labelView, Field field) {
        new ValidationTask(labelView, field) {
            @Override
            protected void onPostExecute(Map<Pair<View, Field>, String> confMap) {
                Map.Entry<Pair<View, Field>, String> conf = confMap.entrySet().toArray(
                        new Map.Entry[]{})[0];
                setValidationError(conf.getKey().second, conf.getKey().first,
                        conf.getValue());
            }
        }.execute();
    }

    protected View configureView(Field field, View v) {
        v.setTag(field.getCode());
        return v;
    }

    protected ColoredEditText configureEditText(Field field, ColoredEditText v, final IFieldTypeCallbacks callbacks) {
        // Defaults the watcher to a ValueTextWatcher over this view with a StringSerializer.
        return configureEditText(field, v, new ValueTextWatcher(v, new StringSerializer()), callbacks);
    }

    protected ColoredEditText configureEditText(final Field field, ColoredEditText v, TextWatcher watcher, final IFieldTypeCallbacks callbacks) {
        v.setHint(field.getPlaceholder());
        // A non-editable field gets no keyboard input and is also disabled; the overload taking an
        // inputType only sets TYPE_NULL and leaves the view enabled.
        if (!field.getEditable()) {
            v.setInputType(InputType.TYPE_NULL);
            v.setEnabled(false);
        }

        // configureView tags the view with the field code and returns the same object, so the cast
        // holds.
        v = (ColoredEditText)configureView(field, v);
        v.addTextChangedListener(watcher);
        v.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    callbacks.onValueChanged(FieldType.this, field, v);
                }
            }
        });
        v.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                callbacks.onValueChanged(FieldType.this, field, v);
                // Returning false leaves the action unconsumed, so the platform's default handling
                // still runs.
                return false;
            }
        });

        return v;
    }

    protected ColoredEditText configureEditText(Field field, ColoredEditText v, int inputType, final IFieldTypeCallbacks callbacks) {
        return configureEditText(field, v, inputType, new ValueTextWatcher(v, new StringSerializer()), callbacks);
    }

    protected ColoredEditText configureEditText(final Field field, ColoredEditText v, int inputType, TextWatcher watcher, final IFieldTypeCallbacks callbacks) {
        v.setHint(field.getPlaceholder());
        if (field.getEditable()) {
            v.setInputType(inputType);
        } else {
            v.setInputType(InputType.TYPE_NULL);
        }

        v = (ColoredEditText)configureView(field, v);
        v.addTextChangedListener(watcher);
        v.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    callbacks.onValueChanged(FieldType.this, field, v);
                }
            }
        });
        v.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                callbacks.onValueChanged(FieldType.this, field, v);
                return false;
            }
        });

        return v;
    }

    /**
     * Copies date onto a Calendar and overwrites hour and minute; seconds and milliseconds come
     * from date, or from the current time when date is null. A null time means midnight, and a
     * non-null one needs at least two elements; for example, {14, 30} gives 14:30 on date's day.
     */
    protected static Date combineDateTime(Date date, Integer[] time) {
        Calendar c = Calendar.getInstance();
        if (date != null) {
            c.setTime(date);
        } else {
            // With no date, year, month and day are set to 0, so the date part is only a
            // placeholder and callers use just the time.
            c.set(0, 0, 0);
        }
        int hour = 0;
        int minute = 0;
        if (time != null) {
            hour = time[0];
            minute = time[1];
        }
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);

        return c.getTime();
    }

}
