// Stand-in for the HERE SDK (com.here.android.mpa), which the Maven registry does not serve.
package com.here.android.mpa.common;

public interface OnEngineInitListener {
    enum Error {
        NONE, UNKNOWN
    }

    void onEngineInitializationCompleted(Error error);
}
