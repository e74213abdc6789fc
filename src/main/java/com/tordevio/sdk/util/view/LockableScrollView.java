/*
 * Wraps ScrollView so that scrolling can be switched off and on again at any time. While it is
 * locked, the view neither takes over touches meant for its children nor scrolls on its own
 * touches. When it is unlocked, it behaves exactly like ScrollView.
 */
package com.tordevio.sdk.util.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * Scroll view whose scrolling can be switched off, e.g. while the user signs in a field.
 */
public class LockableScrollView extends ScrollView {

    /**
     * Starts as true, so the view scrolls normally until it is locked.
     */
    private boolean mScrollable = true;

    public LockableScrollView(Context context) {
        super(context);
    }

    public LockableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LockableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setScrollingEnabled(boolean enabled) {
        mScrollable = enabled;
    }

    public boolean isScrollable() {
        return mScrollable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When locked, the touch is not consumed and the view does not scroll.
        return mScrollable && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Not intercepting while locked lets a child receive every move of a drag, instead of the
        // scroll view claiming it as a scroll.
        return mScrollable && super.onInterceptTouchEvent(ev);
    }
}
