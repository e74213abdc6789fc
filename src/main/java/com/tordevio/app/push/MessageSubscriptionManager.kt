/*
 * Keeps the push registration token in a private shared-preferences file so it survives restarts:
 * saveToken writes it, getToken reads it back or gives null when none is stored, and clearToken
 * overwrites it with null.
 */
package com.tordevio.app.push

import android.content.Context

class MessageSubscriptionManager {
    companion object {
        protected val PREFERENCES = "ELEOS_GCM_PREFERENCES"
        protected val REGISTRATION_ID = "GCM_REGISTRATION_ID"

        fun saveToken(context: Context, token: String?) {
            val prefs = context.getSharedPreferences(PREFERENCES,
                    Context.MODE_PRIVATE)
            val editor = prefs.edit()
            editor.putString(REGISTRATION_ID, token)
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background.
            editor.apply()
        }

        fun getToken(context: Context): String? {
            val prefs = context.getSharedPreferences(PREFERENCES,
                    Context.MODE_PRIVATE)
            return prefs.getString(REGISTRATION_ID, null)
        }

        fun clearToken(context: Context) {
            val prefs = context.getSharedPreferences(PREFERENCES,
                    Context.MODE_PRIVATE)
            val editor = prefs.edit()
            // Putting null removes the key, so getToken then returns its null default.
            editor.putString(REGISTRATION_ID, null)
            editor.apply()
        }
    }

}
