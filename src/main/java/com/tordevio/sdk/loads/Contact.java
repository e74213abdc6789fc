/*
 * Holds a stop's contact person and flattens it to a Parcel as two strings, the name first and
 * then the phone number.
 */
package com.tordevio.sdk.loads;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Person to call about a stop (JSON keys name and phone_number).
 */
public class Contact implements Parcelable {
    protected String name;
    protected String phoneNumber;

    public Contact() {}

    public String getName() {
        return name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    /**
     * Zero, because the object holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.name);
        out.writeString(this.phoneNumber);
    }

    public static Parcelable.Creator<Contact> CREATOR = new Parcelable.Creator<Contact>() {
        public Contact createFromParcel(Parcel in) {
            return new Contact(in);
        }

        public Contact[] newArray(int size) {
            return new Contact[size];
        }
    };

    // Used when de-serializing after saving to a parcel
    private Contact(Parcel in) {
        // Reads in the order writeToParcel wrote; swapping these two lines would silently exchange
        // the name and the phone number.
        this.name = in.readString();
        this.phoneNumber = in.readString();
    }
}
