package com.tordevio.app.loads;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * The driver's hours-of-service plan for the trip planner: whether it shows on the map, the start
 * time (null = now), the end of the available driving time, a duration the driver typed in (ms,
 * negative = none) and the stop the plan starts from.
 */
public class HOSOptions implements Parcelable {

    public boolean showOnMap;
    public Date startTime;
    /**
     * Holds the point in time when available driving ends, not a length.
     */
    public Date duration;
    /**
     * -1 means the driver typed no duration.
     */
    public long durationModified = -1;
    public int startStopIndex;

    public HOSOptions() {
    }

    /**
     * The Dates are shared, not copied, so changing one instance's Date in place changes both.
     */
    public HOSOptions(HOSOptions other) {
        showOnMap = other.showOnMap;
        startTime = other.startTime;
        duration = other.duration;
        durationModified = other.durationModified;
        startStopIndex = other.startStopIndex;
    }

    /**
     * Fields must be read in exactly the order writeToParcel writes them. -1 stands for a null
     * Date.
     */
    protected HOSOptions(Parcel in) {
        showOnMap = in.readByte() != 0;
        long start = in.readLong();
        startTime = start == -1 ? null : new Date(start);
        long end = in.readLong();
        duration = end == -1 ? null : new Date(end);
        durationModified = in.readLong();
        startStopIndex = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The boolean is written as one byte, 1 or 0.
        dest.writeByte((byte) (showOnMap ? 1 : 0));
        dest.writeLong(startTime == null ? -1 : startTime.getTime());
        dest.writeLong(duration == null ? -1 : duration.getTime());
        dest.writeLong(durationModified);
        dest.writeInt(startStopIndex);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<HOSOptions> CREATOR = new Creator<HOSOptions>() {
        @Override
        public HOSOptions createFromParcel(Parcel in) {
            return new HOSOptions(in);
        }

        @Override
        public HOSOptions[] newArray(int size) {
            return new HOSOptions[size];
        }
    };
}
