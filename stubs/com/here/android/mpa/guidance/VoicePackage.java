// Stand-in for the HERE SDK (com.here.android.mpa), which the Maven registry does not serve.
package com.here.android.mpa.guidance;

public class VoicePackage {
    private final long mId;
    private final String mVersion;
    private final String mMarcCode;
    private final boolean mTts;

    VoicePackage(long id, String version, String marcCode, boolean tts) {
        mId = id;
        mVersion = version;
        mMarcCode = marcCode;
        mTts = tts;
    }

    public long getId() { return mId; }
    public String getVersion() { return mVersion; }
    public String getMarcCode() { return mMarcCode; }
    public boolean isTts() { return mTts; }
}
