package com.tordevio.sdk.loads;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Weather advisory: its name and a link to its details (JSON keys name and url).
 */
public class Advisory implements Parcelable {
    protected String name;
    protected String url;

    public Advisory() {}

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write order must match the parcel constructor's read order; change both together.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.name);
        out.writeString(this.url);
    }

    public static Parcelable.Creator<Advisory> CREATOR = new Parcelable.Creator<Advisory>() {
        public Advisory createFromParcel(Parcel in) {
            return new Advisory(in);
        }

        public Advisory[] newArray(int size) {
            return new Advisory[size];
        }
    };

    // Used when de-serializing after saving to a parcel
    private Advisory(Parcel in) {
        // Reads back in the order writeToParcel wrote; null strings come back as null.
        this.name = in.readString();
        this.url = in.readString();
    }
}
