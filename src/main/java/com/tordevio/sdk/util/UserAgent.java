/*
 * Builds the User-Agent string and the default request headers, which carry the app's name and
 * client key.
 */
package com.tordevio.sdk.util;

import android.os.Build;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class UserAgent {
    private static final String LOG_TAG = UserAgent.class.getName();
    
    private static final String FORMAT = "%s/%s #%s (Android %s; %s Build/%s)";
    
    public static String get(String applicationName) {
        String clientVersion = "1.40";
        int clientBuildNumber = 3707;
        String androidVersion = Build.VERSION.RELEASE;
        String androidModel = Build.MODEL;
        String androidBuild = Build.DISPLAY;
        
        // For the application name "App", the result is "App/1.40 #3707 (Android " followed by the
        // release, "; ", the device model, " Build/" and the display build string, then ")".
        return String.format(FORMAT, applicationName, clientVersion, clientBuildNumber, androidVersion, androidModel, androidBuild);
    }

    public static Map<String, String> createHeaders(IConfig settings) {
        Map<String,String> headers = new HashMap<String,String>();
        headers.put("User-Agent", get(settings.getAppName()));
        headers.put("Accept-Language", Locale.getDefault().toString());
        headers.put("Client-Key", settings.getClientKey());
        return headers;
    }
}
