/*
 * Holds routing preferences (whether to avoid toll roads, dirt roads and tunnels) and whether to
 * hide total miles, and sends them through an Android Parcel. Each value is a boxed Boolean, so
 * "not set" stays distinct from false. The avoid fields are public and read raw, while
 * hideTotalMiles is reached only through its accessors.
 */
package com.tordevio.sdk.loads;

import android.os.Parcel;
import android.os.Parcelable;

public class RouteOptions implements Parcelable {
    public Boolean avoidTollRoads;
    public Boolean avoidDirtRoads;
    public Boolean avoidTunnels;
    protected Boolean hideTotalMiles;

    public RouteOptions() {}

    public void setHideTotalMiles(boolean hideTotalMiles) {
        this.hideTotalMiles = hideTotalMiles;
    }

    /**
     * A hideTotalMiles value that was never set reads as false.
     */
    public boolean getHideTotalMiles() {
    	return this.hideTotalMiles != null && this.hideTotalMiles;
    }
    
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // writeValue keeps null entries, so all four flags survive the round trip unchanged;
        // RouteOptions(Parcel) must read them in this same order.
        out.writeValue(this.avoidTollRoads);
        out.writeValue(this.avoidDirtRoads);
        out.writeValue(this.avoidTunnels);
        out.writeValue(this.hideTotalMiles);
    }

    public static Parcelable.Creator<RouteOptions> CREATOR = new Parcelable.Creator<RouteOptions>() {
        public RouteOptions createFromParcel(Parcel in) {
            return new RouteOptions(in);
        }

        public RouteOptions[] newArray(int size) {
            return new RouteOptions[size];
        }
    };

    // Used when de-serializing after saving to a parcel
    private RouteOptions(Parcel in) {
        this.avoidTollRoads = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.avoidDirtRoads = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.avoidTunnels = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.hideTotalMiles = (Boolean) in.readValue(Boolean.class.getClassLoader());
    }
}
