/*
 * Stores app settings in one private SharedPreferences file: the signed-in Authentication as Gson
 * JSON under one key, the last inbox count, a map version and generic string helpers. Every writer
 * opens a fresh editor and calls commit, which writes synchronously, so the value is saved when
 * the call returns. Readers fetch the preferences again on each call. hasIdentity is true exactly
 * when the stored JSON parses to a non-null object.
 */
package com.tordevio.app;

import android.content.Context;
import android.content.SharedPreferences;

import com.tordevio.sdk.auth.Authentication;
import com.google.gson.Gson;

public class Prefs {

    public static final String PREFS_NAME = "eleos";
    public static final String PREF_AUTHENTICATION_JSON = "authentication_json";
    public static final String PREF_LAST_INBOX_COUNT = "PREF_LAST_INBOX_COUNT";
    public static final String PREF_MAP_VERSION = "PREF_MAP_VERSION";
    public static final String PREF_LAST_WEB_URL = "PREF_LAST_WEB_URL";

    public static SharedPreferences getPreferences(Context ctx) {
        return ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static SharedPreferences.Editor getPreferencesEditor(Context ctx) {
        return getPreferences(ctx).edit();
    }

    /**
     * Returns null when the key is absent; malformed JSON makes Gson throw rather than return
     * null.
     */
    public static Authentication getIdentity(Context ctx) {
        SharedPreferences prefs = getPreferences(ctx);
        String json = prefs.getString(PREF_AUTHENTICATION_JSON, null);
        if (json != null){
            Gson g = new Gson();
            return g.fromJson(json, Authentication.class);
        }
        else {
            return null;
        }
    }

    /**
     * Gson writes a null auth as the text "null", which getIdentity parses back to null, so
     * hasIdentity then reports false.
     */
    public static void putIdentity(Context ctx, Authentication auth){
        Gson g = new Gson();
        putString(ctx, PREF_AUTHENTICATION_JSON, g.toJson(auth));
    }

    public static void removeIdentity(Context ctx) {
        remove(ctx, PREF_AUTHENTICATION_JSON);
    }

    /**
     * Parses the whole stored JSON just to test for an identity.
     */
    public static boolean hasIdentity(Context ctx) {
        return getIdentity(ctx) != null;
    }

    public static void putString(Context ctx, String name, String value) {
        SharedPreferences.Editor prefsEditor = getPreferencesEditor(ctx);
        prefsEditor.putString(name, value);
        prefsEditor.commit();
    }

    public static String getString(Context ctx, String name,
                                   String defaultValue) {
        return getPreferences(ctx).getString(name, defaultValue);
    }

    public static void remove(Context ctx, String name) {
        SharedPreferences.Editor prefsEditor = getPreferencesEditor(ctx);
        prefsEditor.remove(name);
        prefsEditor.commit();

    }

    /**
     * Removes every key in the file, the identity included.
     */
    public static void clear(Context ctx) {
        SharedPreferences.Editor prefsEditor = getPreferencesEditor(ctx);
        prefsEditor.clear();
        prefsEditor.commit();
    }

    public static boolean contains(Context ctx, String name) {
        return getPreferences(ctx).contains(name);
    }

    /**
     * The Long is unboxed for putLong, so a null value throws NullPointerException.
     */
    public static void setLastInboxCount(Context ctx, Long value) {
        SharedPreferences.Editor prefsEditor = getPreferencesEditor(ctx);
        prefsEditor.putLong(PREF_LAST_INBOX_COUNT, value);
        prefsEditor.commit();
    }

    public static Long getLastInboxCount(Context ctx) {
        // 0 when no count has been saved.
        return getPreferences(ctx).getLong(PREF_LAST_INBOX_COUNT, 0);
    }

    public static void setMapVersion(Context ctx, String value) {
        SharedPreferences.Editor prefsEditor = getPreferencesEditor(ctx);
        prefsEditor.putString(PREF_MAP_VERSION, value);
        prefsEditor.commit();
    }

    public static String getMapVersion(Context ctx) {
        // "UNKNOWN" when no map version has been saved.
        return getPreferences(ctx).getString(PREF_MAP_VERSION, "UNKNOWN");
    }
}
