/*
 * Map gesture listener that logs pinch-zoom and long-press events and does nothing else; every
 * handler that returns a boolean returns true, and every void handler has an empty body.
 */
package com.tordevio.app.navigation;

import android.graphics.PointF;
import android.util.Log;

import com.here.android.mpa.common.ViewObject;
import com.here.android.mpa.mapping.MapGesture;

import java.util.List;

public class NavigationGestureListener implements MapGesture.OnGestureListener {
  private static final String LOG_TAG = NavigationGestureListener.class.getName();

  /**
   * This handler and onLongPressEvent are the only ones with a side effect, a debug log line; the
   * gesture values they receive are ignored.
   */
  @Override
  public boolean onPinchZoomEvent(float v, PointF pointF) {
    Log.d(LOG_TAG, "onPinchZoomEvent()");
    return true;
  }

  @Override
  public boolean onTapEvent(PointF pointF) {
    // The tap point is ignored and true is returned, the same as every other boolean handler here.
    return true;
  }

  @Override
  public void onPanStart() {

  }

  @Override
  public void onPanEnd() {

  }

  @Override
  public void onMultiFingerManipulationStart() {

  }

  @Override
  public void onMultiFingerManipulationEnd() {

  }

  @Override
  public boolean onMapObjectsSelected(List<ViewObject> list) {
    return true;
  }

  @Override
  public boolean onTwoFingerTapEvent(PointF pointF) {
    return true;
  }

  @Override
  public boolean onDoubleTapEvent(PointF pointF) {
    return true;
  }

  @Override
  public void onPinchLocked() {

  }

  @Override
  public boolean onLongPressEvent(PointF pointF) {
    Log.d(LOG_TAG, "onLongPressEvent()");
    return true;
  }

  @Override
  public void onLongPressRelease() {
  }

  @Override
  public boolean onTiltEvent(float v) {
    return true;
  }

  @Override
  public boolean onRotateEvent(float v) {
    return true;
  }

  @Override
  public void onRotateLocked() {

  }
}
