/*
 * Turns a device location fix into a form field value. The four-argument createView builds an
 * italic text view, showing the field's "disclaimer" metadata if present, and keeps the supplied
 * location callback. Each time getValue runs, it asks that callback for a fix, writes the
 * serialized result to the view's field_value tag and returns it as a string. No fix yields
 * PERMISSION_DENIED, a stale or imprecise fix yields UNKNOWN, and otherwise the location becomes a
 * JSON object; valueToString reads back both shapes.
 */
package com.tordevio.sdk.messaging.forms.type;

import android.content.Context;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.tordevio.app.R;
import com.tordevio.sdk.messaging.dao.Field;
import com.tordevio.sdk.messaging.forms.LocationCallback;
import com.tordevio.sdk.messaging.forms.serialize.CurrentLocationSerializer;
import com.tordevio.sdk.messaging.forms.serialize.StringSerializer;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

public class CurrentLocationType extends FieldType implements Parcelable {
    private static final String LOG_TAG = CurrentLocationType.class.getName();
    /**
     * The check below is strictly greater-than, so a fix 300000 ms old passes and one 360000 ms
     * old is reported as UNKNOWN.
     */
    private static final long MAX_AGE = 300000; // five minutes in MS
    private static final float MAX_ACCURACY = 500; // 500 meters

    public static final String CODE = "CURRENT-LOCATION";
    private static final String UNKNOWN = "UNKNOWN";
    private static final String PERMISSION_DENIED = "PERMISSION_DENIED";

    /**
     * Set only by the four-argument createView; while it is null, getValue reports
     * PERMISSION_DENIED.
     */
    private LocationCallback mLocationCallback;

    public View createView(Context context, final Field field, LocationCallback locationCallback,
                           IFieldTypeCallbacks callbacks) {

        this.mLocationCallback = locationCallback;

        TextView v = new TextView(context);
        configureView(field, v);
        v.setTypeface(null, Typeface.ITALIC);

        // Disclaimer, if exists
        JsonElement disclaimer = field.getMetadataJson().get("disclaimer");
        // Only a primitive disclaimer is shown; an object or array leaves the view without text.
        if (disclaimer != null && disclaimer.isJsonPrimitive()) {
            v.setText(disclaimer.getAsString());
        }

        return v;
    }

    /**
     * Unlike the base class, this builds a fresh value instead of reading the stored tag. It also
     * stores that value on labelView, so validate, which calls getValue, records the location at
     * validation time.
     */
    @Override
    public String getValue(View labelView, Field field) {
        Location loc = null;

        if (mLocationCallback != null) {
            loc = mLocationCallback.getLocation();
        } else {
            Log.i(LOG_TAG, "Location callback is null.");
        }

        // If location is null, we want its tag to be PERMISSION_DENIED, else
        // it's UNKNOWN.
        if (null == loc) {
            StringSerializer serializer = new StringSerializer();
            JsonElement serialized = serializer.serialize(CurrentLocationType.PERMISSION_DENIED);
            labelView.setTag(R.id.field_value, serialized);
            return CurrentLocationType.PERMISSION_DENIED;
        }

        // Check if it's too old or too inaccurate
        long age = System.currentTimeMillis() - loc.getTime();
        float accuracy = loc.getAccuracy();
        // For example, an accuracy of 600 m gives UNKNOWN even for a fix taken one second ago,
        // while exactly 500 m passes.
        if (age > MAX_AGE || accuracy > MAX_ACCURACY) {
            Log.d(LOG_TAG, "Age of last fix: " + age);
            Log.d(LOG_TAG, "Accuracy of last fix: " + accuracy);
            StringSerializer serializer = new StringSerializer();
            JsonElement serialized = serializer.serialize(CurrentLocationType.UNKNOWN);
            labelView.setTag(R.id.field_value, serialized);
            return CurrentLocationType.UNKNOWN;
        }

        CurrentLocationSerializer serializer = new CurrentLocationSerializer();
        JsonElement serialized = serializer.serialize(loc);
        labelView.setTag(R.id.field_value, serialized);
        Gson json = new Gson();
        return json.toJson(serialized.getAsJsonObject());
    }

    @Override
    public String valueToString(Context context, Field field, JsonElement value) {
        // Primitives are the status strings; objects are serialized locations; JSON null or an
        // array gives null.
        if (value.isJsonPrimitive()) {
            return value.getAsString();
        }
        else if (value.isJsonObject()) {
            Gson json = new Gson();
            return json.toJson(value.getAsJsonObject());
        }

        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Nothing is written and the Parcel constructor reads nothing, so an unparcelled instance has
     * no location callback.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<CurrentLocationType> CREATOR = new Creator<CurrentLocationType>() {
        @Override
        public CurrentLocationType createFromParcel(Parcel src) {
            return new CurrentLocationType(src);
        }

        @Override
        public CurrentLocationType[] newArray(int size) {
            return new CurrentLocationType[size];
        }
    };

    public CurrentLocationType() {
    }

    private CurrentLocationType(Parcel src) {
    }

    /**
     * Returns no view; a view is built only through the overload that takes a LocationCallback.
     */
    @Override
    public View createView(Context context, Field field, IFieldTypeCallbacks callbacks) {
        return null;
    }

    /**
     * Returns null instead of delegating to valueToString as the base class does.
     */
    @Override
    public String humanReadableString(Context context, Field field, JsonElement value) {
        return null;
    }

}
