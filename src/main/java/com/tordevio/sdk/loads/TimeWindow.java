/*
 * Holds an optional start and end date and parcels each as epoch milliseconds, using -1 to mark a
 * missing date.
 */
package com.tordevio.sdk.loads;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class TimeWindow implements Parcelable {
    protected Date from;
    protected Date to;

    public TimeWindow() {}

    public Date getFrom() {return this.from;}
    public Date getTo() {return this.to;}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The private constructor reads from and then to in this same order and turns -1 back into
        // null, so a Date exactly one millisecond before the epoch also reads back as null.
        parcel.writeLong((from != null) ? from.getTime() : -1);
        parcel.writeLong((to != null) ? to.getTime() : -1);
    }

    private TimeWindow(Parcel parcel) {
        long fromMillis = parcel.readLong();
        long toMillis = parcel.readLong();

        from =  (fromMillis == -1) ? null : new Date(fromMillis);
        to = (toMillis == -1) ? null : new Date(toMillis);
    }

    public static Parcelable.Creator<TimeWindow> CREATOR = new Parcelable.Creator<TimeWindow>() {
        @Override
        public TimeWindow createFromParcel(Parcel parcel) {
            return new TimeWindow(parcel);
        }

        @Override
        public TimeWindow[] newArray(int size) {
            return new TimeWindow[size];
        }
    };
}
