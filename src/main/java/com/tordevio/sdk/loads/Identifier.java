package com.tordevio.sdk.loads;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Labelled value shown for a load or stop (JSON keys label and value).
 */
public class Identifier implements Parcelable {
    protected String label;
    protected String value;

    public Identifier() {}

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Write order must match the parcel constructor below; change both together.
        out.writeString(this.label);
        out.writeString(this.value);
    }

    public static Parcelable.Creator<Identifier> CREATOR = new Parcelable.Creator<Identifier>() {
        public Identifier createFromParcel(Parcel in) {
            return new Identifier(in);
        }

        public Identifier[] newArray(int size) {
            return new Identifier[size];
        }
    };

    // Used when de-serializing after saving to a parcel
    private Identifier(Parcel in) {
        // Reads in write order; either field may come back null, as it was written.
        this.label = in.readString();
        this.value = in.readString();
    }
}
