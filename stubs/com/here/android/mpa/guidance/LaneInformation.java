// Stand-in for the HERE SDK (com.here.android.mpa), which the Maven registry does not serve.
// The straight-segment routes have no lanes: none is ever reported.
package com.here.android.mpa.guidance;

public class LaneInformation {
}
