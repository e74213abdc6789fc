package com.tordevio.app.geotab;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Tells a listener when the soft keyboard opens or closes over an activity, judged from how much
 * of the activity's content view stays visible.
 */
public class KeyboardUtil {

    public interface KeyboardVisibilityListener {
        void onKeyboardVisibilityChanged(boolean keyboardVisible);
    }

    /**
     * The listener hears the state at the first layout, then only on changes. It is never removed
     * and lives as long as the view tree.
     */
    public static void setKeyboardVisibilityListener(Activity activity, final KeyboardVisibilityListener listener) {
        final View contentView = activity.findViewById(android.R.id.content);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private boolean mVisible;
            private boolean mReported;

            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                contentView.getWindowVisibleDisplayFrame(visible);
                // Example: root height 2000 px and visible bottom 1500 px leave 500 px covered,
                // which is more than 300 px (15%), so the keyboard counts as shown.
                int height = contentView.getRootView().getHeight();
                // The keyboard counts as shown when it covers more than 15% of the window.
                boolean keyboardVisible = height - visible.bottom > height * 0.15;
                // mReported forces the first report even when the keyboard is hidden.
                if (!mReported || keyboardVisible != mVisible) {
                    mReported = true;
                    mVisible = keyboardVisible;
                    listener.onKeyboardVisibilityChanged(keyboardVisible);
                }
            }
        });
    }
}
