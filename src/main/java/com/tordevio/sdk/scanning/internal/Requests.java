package com.tordevio.sdk.scanning.internal;

import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.UserAgent;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Helpers shared by the requests the scanning SDK sends to the Drive Axle backend.
 */
public class Requests {

    /**
     * The headers every Drive Axle request carries, in a new mutable map so callers can add or
     * replace entries (for example Accept).
     */
    public static Map<String, String> makeDriveAxleHeaders(IConfig config) {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("User-Agent", UserAgent.get(config.getAppName()));
        // Locale.toString gives a form with an underscore, such as en_US.
        headers.put("Accept-Language", Locale.getDefault().toString());
        headers.put("Accept", "application/json");
        return headers;
    }
}
