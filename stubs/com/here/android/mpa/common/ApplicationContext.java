// Stand-in for the HERE SDK (com.here.android.mpa), which the Maven registry does not serve.
// Holds the app's Context for the other stand-in classes; there is no engine to license or cache for.
package com.here.android.mpa.common;

import android.content.Context;

public class ApplicationContext {
    private static Context sContext;

    private GeoCoordinate mMapCenter;

    public ApplicationContext(Context context) {
        sContext = context.getApplicationContext();
    }

    /** The context of the last ApplicationContext made, or null before the first. */
    public static Context get() {
        return sContext;
    }

    public void setAppIdCode(String appId, String appCode) {
    }

    public void setLicenseKey(String licenseKey) {
    }

    public void setMapCenter(double latitude, double longitude) {
        mMapCenter = new GeoCoordinate(latitude, longitude);
    }

    public GeoCoordinate getMapCenter() {
        return mMapCenter;
    }

    public void setSdkVersionInCrashStack(boolean enabled) {
    }

    public void setDiskCacheSize(int megabytes) {
    }
}
