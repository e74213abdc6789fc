// Stand-in for the HERE SDK (com.here.android.mpa), which the Maven registry does not serve.
// The router draws straight segments and makes no signposts: Maneuver.getSignpost() is null.
package com.here.android.mpa.routing;

import com.here.android.mpa.common.Image;

import java.util.Collections;
import java.util.List;

public class Signpost {
    public static class LocalizedLabel {
        public String getRouteName() { return null; }
        public String getRouteDirection() { return null; }
        public String getText() { return null; }
    }

    public String getExitText() { return null; }
    public String getExitNumber() { return null; }
    public Image getExitIcon() { return null; }
    public List<LocalizedLabel> getExitDirections() { return Collections.emptyList(); }
}
