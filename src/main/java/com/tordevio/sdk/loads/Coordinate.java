/*
 * A latitude and longitude pair that can travel in an Android Parcel. The no-argument constructor
 * and the setters let callers fill it in after creation. writeToParcel and the private Parcel
 * constructor must handle the two doubles in the same order, latitude first.
 */
package com.tordevio.sdk.loads;

import android.os.Parcel;
import android.os.Parcelable;

public class Coordinate implements Parcelable {
    protected Double latitude;
    protected Double longitude;

    /**
     * Both boxed fields stay null until set through the setters.
     */
    public Coordinate() {}

    public Coordinate(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The order here, latitude then longitude, must match the reads in Coordinate(Parcel);
        // swapping either side would silently swap the two values.
        out.writeDouble(this.latitude);
        out.writeDouble(this.longitude);
    }

    public static Parcelable.Creator<Coordinate> CREATOR = new Parcelable.Creator<Coordinate>() {
        public Coordinate createFromParcel(Parcel in) {
            return new Coordinate(in);
        }

        public Coordinate[] newArray(int size) {
            return new Coordinate[size];
        }
    };

    // Used when de-serializing after saving to a parcel
    private Coordinate(Parcel in) {
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
    }
}
