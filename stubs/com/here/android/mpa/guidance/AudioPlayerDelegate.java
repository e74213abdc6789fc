// Stand-in for the HERE SDK (com.here.android.mpa), which the Maven registry does not serve.
package com.here.android.mpa.guidance;

public interface AudioPlayerDelegate {
    boolean playText(String text);

    boolean playFiles(String[] files);
}
