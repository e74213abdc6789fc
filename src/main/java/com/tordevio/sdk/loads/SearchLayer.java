/*
 * Describes one search layer by label, code and icon URL, sent through an Android Parcel. The only
 * constructor is private and parcel-based, so within this class only CREATOR creates instances.
 */
package com.tordevio.sdk.loads;

import android.os.Parcel;
import android.os.Parcelable;

public class SearchLayer implements Parcelable {
    public String label;
    public String code;
    public String iconUrl;

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The three strings must stay in this order to match SearchLayer(Parcel); null strings
        // round-trip as null.
        out.writeString(label);
        out.writeString(code);
        out.writeString(iconUrl);
    }

    public static Parcelable.Creator<SearchLayer> CREATOR = new Parcelable.Creator<SearchLayer>() {
        public SearchLayer createFromParcel(Parcel in) {
            return new SearchLayer(in);
        }

        public SearchLayer[] newArray(int size) {
            return new SearchLayer[size];
        }
    };

    // Used when de-serializing after saving to a parcel
    private SearchLayer(Parcel in) {
        this.label = in.readString();
        this.code = in.readString();
        this.iconUrl = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
