// Stand-in for the HERE SDK (com.here.android.mpa), which the Maven registry does not serve.
package com.here.android.mpa.common;

import java.io.File;

public class MapSettings {
    /** Makes the map cache folder; true when it exists afterwards. */
    public static boolean setIsolatedDiskCacheRootPath(String path, String intentName) {
        File folder = new File(path);
        return folder.isDirectory() || folder.mkdirs();
    }
}
