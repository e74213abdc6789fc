// Stand-in for the HERE SDK (com.here.android.mpa), which the Maven registry does not serve.
// There is no traffic feed, so the stand-in never sends one; the type is here for the listeners.
package com.here.android.mpa.guidance;

import java.util.List;

public class TrafficNotification {
    private final List<TrafficNotificationInfo> mInfoList;

    public TrafficNotification(List<TrafficNotificationInfo> infoList) {
        mInfoList = infoList;
    }

    public List<TrafficNotificationInfo> getInfoList() {
        return mInfoList;
    }
}
