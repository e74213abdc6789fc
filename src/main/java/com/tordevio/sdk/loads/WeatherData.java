/*
 * Holds weather details for a stop, filled from JSON whose snake_case keys the Gson SerializedName
 * annotations map onto these fields, and parcels them field by field. writeToParcel and the
 * private Parcel constructor keep one field order, and CREATOR rebuilds instances from a Parcel.
 */
package com.tordevio.sdk.loads;

import android.os.Parcel;
import android.os.Parcelable;

import com.tordevio.sdk.util.IconSet;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

@SuppressWarnings("WeakerAccess")
public class WeatherData implements Parcelable {

    public String id;
    public IconSet icon;
    public String main;
    public String description;
    @SerializedName("temp_current")
    public Float temperature;
    public String temperatureUnits;
    @SerializedName("details_url")
    public String detailsUrl;
    @SerializedName("time_of_data")
    public Date updatedAt;
    @SerializedName("expires_at")
    public Date expiresAt;
    public Advisory[] advisories;

    public WeatherData() {}

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(id);
        parcel.writeParcelable(icon, i);
        parcel.writeString(main);
        parcel.writeString(description);
        // A null temperature is written as -99 and read back as null, so a real reading of exactly
        // -99 also becomes null after unparceling.
        parcel.writeFloat(temperature == null ? Float.valueOf(-99f) : temperature);
        parcel.writeString(temperatureUnits);
        parcel.writeString(detailsUrl);
        // Missing dates are written as -1 and the constructor maps -1 back to null.
        parcel.writeLong(updatedAt != null ? updatedAt.getTime() : -1);
        parcel.writeLong(expiresAt != null ? expiresAt.getTime() : -1);
        // A null array is written with a length of -1, which createTypedArray turns back into
        // null.
        parcel.writeTypedArray(advisories, 0);
    }

    private WeatherData(Parcel parcel) {
        id = parcel.readString();
        icon = parcel.readParcelable(IconSet.class.getClassLoader());
        main = parcel.readString();
        description = parcel.readString();
        float tempFloat = parcel.readFloat();
        // The exact float comparison holds because writeToParcel writes this same -99f constant.
        if(tempFloat != -99f) temperature = tempFloat;
        temperatureUnits = parcel.readString();
        detailsUrl = parcel.readString();
        long updatedLong = parcel.readLong();
        updatedAt = updatedLong == -1 ? null : new Date(updatedLong);
        long expiresLong = parcel.readLong();
        expiresAt = expiresLong == -1 ? null : new Date(expiresLong);
        advisories = parcel.createTypedArray(Advisory.CREATOR);
    }

    public static Parcelable.Creator<WeatherData> CREATOR = new Parcelable.Creator<WeatherData>() {

        @Override
        public WeatherData createFromParcel(Parcel parcel) {
            return new WeatherData(parcel);
        }

        @Override
        public WeatherData[] newArray(int i) {
            return new WeatherData[i];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
