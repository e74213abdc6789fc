/*
 * Parcelable holder for a truck's dimensions, weights, trailer count, tunnel category, hazardous
 * types and a rerouting flag, so it can be passed through Android parcels. writeToParcel and the
 * private Parcel constructor must handle the fields in exactly the same order, and the platform
 * rebuilds instances through CREATOR.
 */
package com.tordevio.sdk.util;

import android.os.Parcel;
import android.os.Parcelable;

public class Truck implements Parcelable {

    public String type;
    public Float height;
    public Float length;
    public Float width;
    public Float limitedWeight;
    public Float weightPerAxle;
    public Integer trailerCount;
    public String tunnelCategory;
    public String[] hazardousTypes;
    public Boolean trafficRerouting = false;

    public Truck() {
    }

    private Truck(Parcel p) {
        this.type = p.readString();
        // Boxed fields go through readValue and writeValue, which keep nulls, so an unset height
        // is still null after the round trip.
        this.height = (Float) p.readValue(Float.class.getClassLoader());
        this.length = (Float) p.readValue(Float.class.getClassLoader());
        this.width = (Float) p.readValue(Float.class.getClassLoader());
        this.limitedWeight = (Float) p.readValue(Float.class.getClassLoader());
        this.weightPerAxle = (Float) p.readValue(Float.class.getClassLoader());
        this.trailerCount = (Integer) p.readValue(Integer.class.getClassLoader());
        this.tunnelCategory = p.readString();
        this.hazardousTypes = p.createStringArray();
        // If null was written for trafficRerouting, it is read back as null, replacing the false
        // default.
        this.trafficRerouting = (Boolean) p.readValue(Boolean.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.type);
        dest.writeValue(this.height);
        dest.writeValue(this.length);
        dest.writeValue(this.width);
        dest.writeValue(this.limitedWeight);
        dest.writeValue(this.weightPerAxle);
        dest.writeValue(this.trailerCount);
        dest.writeString(this.tunnelCategory);
        dest.writeStringArray(this.hazardousTypes);
        dest.writeValue(this.trafficRerouting);
    }

    public static Parcelable.Creator<Truck> CREATOR = new Parcelable.Creator<Truck>() {
            @Override
            public Truck createFromParcel(Parcel p) {
                return new Truck(p);
            }

            @Override
            public Truck[] newArray(int size) {
                return new Truck[size];
            }
        };
}
