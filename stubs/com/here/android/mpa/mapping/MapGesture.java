// Stand-in for the HERE SDK (com.here.android.mpa), which the Maven registry does not serve.
// Gesture listeners are kept, but the stand-in map view reports no gestures.
package com.here.android.mpa.mapping;

import android.graphics.PointF;

import com.here.android.mpa.common.ViewObject;

import java.util.ArrayList;
import java.util.List;

public class MapGesture {
    public interface OnGestureListener {
        void onPanStart();
        void onPanEnd();
        void onMultiFingerManipulationStart();
        void onMultiFingerManipulationEnd();
        boolean onMapObjectsSelected(List<ViewObject> objects);
        boolean onTapEvent(PointF point);
        boolean onDoubleTapEvent(PointF point);
        void onPinchLocked();
        boolean onPinchZoomEvent(float scaleFactor, PointF point);
        void onRotateLocked();
        boolean onRotateEvent(float rotateAngle);
        boolean onTiltEvent(float angle);
        boolean onLongPressEvent(PointF point);
        void onLongPressRelease();
        boolean onTwoFingerTapEvent(PointF point);

        class OnGestureListenerAdapter implements OnGestureListener {
            @Override public void onPanStart() { }
            @Override public void onPanEnd() { }
            @Override public void onMultiFingerManipulationStart() { }
            @Override public void onMultiFingerManipulationEnd() { }
            @Override public boolean onMapObjectsSelected(List<ViewObject> objects) { return false; }
            @Override public boolean onTapEvent(PointF point) { return false; }
            @Override public boolean onDoubleTapEvent(PointF point) { return false; }
            @Override public void onPinchLocked() { }
            @Override public boolean onPinchZoomEvent(float scaleFactor, PointF point) { return false; }
            @Override public void onRotateLocked() { }
            @Override public boolean onRotateEvent(float rotateAngle) { return false; }
            @Override public boolean onTiltEvent(float angle) { return false; }
            @Override public boolean onLongPressEvent(PointF point) { return false; }
            @Override public void onLongPressRelease() { }
            @Override public boolean onTwoFingerTapEvent(PointF point) { return false; }
        }
    }

    private final List<OnGestureListener> mListeners = new ArrayList<>();
    private boolean mAllGesturesEnabled = true;

    /**
     * The priority and allowSystemGestures are ignored, and no listener is ever called, whereas
     * HERE orders listeners by priority.
     */
    public void addOnGestureListener(OnGestureListener listener, int priority, boolean allowSystemGestures) {
        mListeners.add(listener);
    }

    public void removeOnGestureListener(OnGestureListener listener) {
        mListeners.remove(listener);
    }

    /**
     * The flag is stored but read nowhere, so it has no effect here.
     */
    public void setAllGesturesEnabled(boolean enabled) {
        mAllGesturesEnabled = enabled;
    }
}
