// Stand-in for Firebase Remote Config (com.google.firebase.remoteconfig), which the Maven registry
// does not serve.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {
    private final long mFetchTimeoutInSeconds;

    private FirebaseRemoteConfigSettings(long fetchTimeoutInSeconds) {
        mFetchTimeoutInSeconds = fetchTimeoutInSeconds;
    }

    public long getFetchTimeoutInSeconds() {
        return mFetchTimeoutInSeconds;
    }

    public static class Builder {
        private long mFetchTimeoutInSeconds = 60;

        /**
         * Accepts a negative timeout, unlike Firebase, which throws IllegalArgumentException for
         * one.
         */
        public Builder setFetchTimeoutInSeconds(long seconds) {
            mFetchTimeoutInSeconds = seconds;
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings(mFetchTimeoutInSeconds);
        }
    }
}
