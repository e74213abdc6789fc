/*
 * When a map pan or zoom ends and the activity's POI info is not open, passes the new zoom level
 * to the activity's handlePoiState; transform starts are ignored.
 */
package com.tordevio.app.loads;

import com.here.android.mpa.mapping.Map;
import com.here.android.mpa.mapping.MapState;

class PoiTransformListener
    implements Map.OnTransformListener {

    final LoadWorkActivity activity;

    PoiTransformListener(LoadWorkActivity activity) {
        super();
        this.activity = activity;
    }

    public void onMapTransformEnd(MapState mapstate) {
        if (!activity.isPoiInfoOpen()) {
            activity.handlePoiState(mapstate.getZoomLevel());
        }
    }

    public void onMapTransformStart() {
    }
}
