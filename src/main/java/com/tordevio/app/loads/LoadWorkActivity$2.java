package com.tordevio.app.loads;

import com.here.android.mpa.mapping.Map;
import com.here.android.mpa.mapping.MapState;

class LoadWorkActivity$2
    implements Map.OnTransformListener {

    final LoadWorkActivity activity;

    LoadWorkActivity$2(LoadWorkActivity loadworkactivity) {
        super();
        this.activity = loadworkactivity;
    }

    /**
     * When a pan or zoom ends, the POI state follows the new zoom level, unless a POI info panel
     * is open.
     */
    public void onMapTransformEnd(MapState mapstate) {
        if (!activity.isPoiInfoOpen()) {
            activity.handlePoiState(mapstate.getZoomLevel());
        }
    }

    public void onMapTransformStart() {
    }
}
