// Stand-in for the HERE SDK (com.here.android.mpa), which the Maven registry does not serve.
// A fragment with a blank view in place of the map; init() reports success on the main thread.
package com.here.android.mpa.mapping;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.here.android.mpa.common.ApplicationContext;
import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.common.OnEngineInitListener;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
    private final List<OnMapRenderListener> mRenderListeners = new ArrayList<>();
    private final MapGesture mMapGesture = new MapGesture();
    private final PositionIndicator mPositionIndicator = new PositionIndicator();
    private View mView;
    private Map mMap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = new View(inflater.getContext());
        mView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
                    for (OnMapRenderListener listener : new ArrayList<>(mRenderListeners)) {
                        listener.onSizeChanged(right - left, bottom - top);
                    }
                }
            }
        });
        return mView;
    }

    public void init(final ApplicationContext context, final OnEngineInitListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                GeoCoordinate center = context.getMapCenter();
                mMap = new Map(mView != null ? mView : new View(ApplicationContext.get()),
                        center != null ? center : new GeoCoordinate(0, 0));
                // Always reports Error.NONE, unlike the HERE SDK, whose engine initialization can
                // finish with an error code.
                listener.onEngineInitializationCompleted(OnEngineInitListener.Error.NONE);
            }
        });
    }

    public Map getMap() {
        return mMap;
    }

    public MapGesture getMapGesture() {
        return mMapGesture;
    }

    public PositionIndicator getPositionIndicator() {
        return mPositionIndicator;
    }

    public void addOnMapRenderListener(OnMapRenderListener listener) {
        mRenderListeners.add(listener);
    }
}
