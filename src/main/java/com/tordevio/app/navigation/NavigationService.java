/*
 * Foreground, bindable Android service that in-process clients reach through LocalBinder. On each
 * start it subscribes to the default EventBus and shows the navigation notification. When a
 * StopServiceEvent arrives it stops itself, and onDestroy unsubscribes.
 */
package com.tordevio.app.navigation;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.tordevio.app.navigation.event.StopServiceEvent;
import com.tordevio.sdk.util.inject.InjectingService;

import de.greenrobot.event.EventBus;

public class NavigationService extends InjectingService {
  private static final String LOG_TAG = NavigationService.class.getName();

  protected final IBinder mBinder = new LocalBinder();

  public NavigationService() {
    super();
  }

  @Override
  public IBinder onBind(Intent intent) {
    return mBinder;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    Log.d(LOG_TAG, "onCreate()");
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    super.onStartCommand(intent, flags, startId);
    Log.d(LOG_TAG, "onStartCommand()");

    // onStartCommand runs on every start request, and greenrobot EventBus throws if an
    // already-registered subscriber registers again.
    if (!EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().register(this);
    }

    startForeground(NavigationNotification.NOTIFICATION_ID,
        NavigationNotification.createNotification(this, null));

    // START_STICKY asks the system to recreate the service after it is killed, passing a null
    // intent.
    return START_STICKY;
  }

  @Override
  public void onDestroy() {
    Log.d(LOG_TAG, "onDestroy()");
    EventBus.getDefault().unregister(this);
    super.onDestroy();
  }

  /**
   * EventBus calls methods named onEvent by convention, matching on the parameter type, so
   * renaming this method stops delivery.
   */
  public void onEvent(StopServiceEvent event) {
    Log.d(LOG_TAG, "StopServiceEvent...");
    stopSelf();
  }

  /**
   * Hands in-process binders a direct reference to the running service instance.
   */
  public class LocalBinder extends Binder {
    public NavigationService getService() {
      return NavigationService.this;
    }
  }
}
