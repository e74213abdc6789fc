package com.tordevio.sdk.util;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/**
 * Debugging aid for intents.
 */
public class IntentHelper {
  /**
   * Logs every extra of the intent as key=value under the given tag.
   */
  public static void dumpExtras(String tag, Intent intent) {
    // intent must not be null.
    Bundle extras = intent.getExtras();
    if (extras == null) {
      Log.d(tag, "Intent has no extras");
      return;
    }
    for (String key : extras.keySet()) {
      // Values go through string concatenation, so null prints as "null" and arrays as type and
      // hash.
      Log.d(tag, "Extra " + key + "=" + extras.get(key));
    }
  }
}
