// Stand-in for the HERE SDK (com.here.android.mpa), which the Maven registry does not serve.
package com.here.android.mpa.mapping;

public interface OnMapRenderListener {
    void onSizeChanged(int width, int height);

    class OnMapRenderListenerAdapter implements OnMapRenderListener {
        @Override
        public void onSizeChanged(int width, int height) {
        }
    }
}
