/*
 * Keeps a toast on screen longer than the platform durations by showing it again from a background
 * thread every 1750 ms. cancel marks the toast in a shared map keyed by its hashCode. The showing
 * thread checks that mark before each repeat, then clears it and cancels the toast.
 */
package com.tordevio.sdk.util;

import android.util.Log;
import android.widget.Toast;

import java.util.concurrent.ConcurrentHashMap;

public class TimedToast {

  public static final String TAG = "ToastExpander";

  public static final int SHOW = 1;
  public static final int CANCEL = 0;
  private static final ConcurrentHashMap<Integer, Boolean> cancelledToasts = new ConcurrentHashMap<>();


  public static void cancel(Toast toast) {
      synchronized (toast) {
          cancelledToasts.put(toast.hashCode(), true);
          toast.cancel();
      }
  }

  public static void showFor(final Toast toast, final long millseconds) {
    toast.setDuration(Toast.LENGTH_SHORT);
    Thread t = new Thread() {
      long timeElapsed = 0L;

      public void run() {
        long start = 0;
        try {
          // With millseconds 5000, shows happen at about 0, 1750 and 3500 ms elapsed, and at about
          // 5250 the loop ends.
          while (timeElapsed <= millseconds &&
                  (!cancelledToasts.containsKey(toast.hashCode()) ||
                          !cancelledToasts.get(toast.hashCode()))) {
            start = System.currentTimeMillis();
            toast.show();
            sleep(1750);
            timeElapsed += (System.currentTimeMillis() - start);
          }

          if(cancelledToasts.containsKey(toast.hashCode())) {
              cancelledToasts.remove(toast.hashCode());
              toast.cancel();
          }
        } catch (InterruptedException e) {
          Log.e(TAG, e.toString());
        }
      }
    };
    t.start();
  }
}
