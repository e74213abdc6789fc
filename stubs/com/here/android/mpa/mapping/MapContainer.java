// Stand-in for the HERE SDK (com.here.android.mpa), which the Maven registry does not serve.
package com.here.android.mpa.mapping;

import java.util.ArrayList;
import java.util.List;

public class MapContainer extends MapObject {
    private final List<MapObject> mObjects = new ArrayList<>();

    @Override
    public Type getType() {
        return Type.CONTAINER;
    }

    public boolean addMapObject(MapObject object) {
        return mObjects.add(object);
    }

    public boolean removeAllMapObjects() {
        mObjects.clear();
        return true;
    }
}
