/*
 * Holds the client's primary colour as a hex string, filled from the server's primary_color field,
 * and can be passed in a Parcel.
 */
package com.tordevio.sdk.auth;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * The client's colours, as the server sends them.
 */
public class Theme implements Parcelable {

    @SerializedName("primary_color")
    protected String primaryColorHex;

    public String getPrimaryColorHex() {
        return primaryColorHex;
    }

    /**
     * Reads exactly the one string that writeToParcel writes; both must keep the same fields in
     * the same order.
     */
    protected Theme(Parcel in) {
        primaryColorHex = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(primaryColorHex);
    }

    public static final Parcelable.Creator<Theme> CREATOR = new Parcelable.Creator<Theme>() {
        public Theme createFromParcel(Parcel in) {
            return new Theme(in);
        }

        public Theme[] newArray(int size) {
            return new Theme[size];
        }
    };
}
