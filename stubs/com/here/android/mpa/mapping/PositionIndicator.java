// Stand-in for the HERE SDK (com.here.android.mpa), which the Maven registry does not serve.
// The marker of the current position; the stand-in map draws nothing, so it only holds its settings.
package com.here.android.mpa.mapping;

import com.here.android.mpa.common.Image;

public class PositionIndicator {
    private boolean mVisible;
    private boolean mAccuracyIndicatorVisible;
    private Image mMarker;

    public PositionIndicator setVisible(boolean visible) { mVisible = visible; return this; }
    public PositionIndicator setAccuracyIndicatorVisible(boolean visible) { mAccuracyIndicatorVisible = visible; return this; }
    public PositionIndicator setMarker(Image marker) { mMarker = marker; return this; }
}
