// Stand-in for the HERE SDK (com.here.android.mpa), which the Maven registry does not serve.
package com.here.android.mpa.guidance;

public class VoiceSkin {
    private final long mId;
    private final String mVersion;

    VoiceSkin(long id, String version) {
        mId = id;
        mVersion = version;
    }

    public long getId() { return mId; }
    public String getVersion() { return mVersion; }
}
