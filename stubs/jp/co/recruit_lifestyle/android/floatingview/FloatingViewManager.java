// Stand-in for recruit-lifestyle's FloatingView (jp.co.recruit_lifestyle.android.floatingview),
// which the Maven registry does not serve. Adds views to the WindowManager of the given context as
// overlays at the requested position; they stay where they are put (no dragging, so no trash).
package jp.co.recruit_lifestyle.android.floatingview;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

public class FloatingViewManager {
    public static final int MOVE_DIRECTION_NONE = 3;

    public static class Options {
        public int floatingViewX;
        public int floatingViewY;
        public int moveDirection;
    }

    private final WindowManager mWindowManager;
    private final FloatingViewListener mListener;
    private final List<View> mViews = new ArrayList<>();

    public FloatingViewManager(Context context, FloatingViewListener listener) {
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mListener = listener;
    }

    /** There is no trash to drag to, so its icon is not shown. */
    public void setActionTrashIconImage(int resourceId) {
    }

    public void addViewToWindow(View view, Options options) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.x = options.floatingViewX;
        params.y = options.floatingViewY;
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Always passes isFinishing false, since no trash exists here; the library
                    // passes true when the view is dropped on its trash.
                    mListener.onTouchFinished(false, (int) event.getRawX(), (int) event.getRawY());
                }
                return false;
            }
        });
        mWindowManager.addView(view, params);
        mViews.add(view);
    }

    public void removeAllViewToWindow() {
        for (View view : mViews) {
            mWindowManager.removeViewImmediate(view);
        }
        mViews.clear();
    }
}
