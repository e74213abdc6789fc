/*
 * View helpers: a recursive search for views whose tag under a given key is a specific object, and
 * a view ID generator for API levels below 17. Both search entry points fill a list through the
 * same depth-first walk and differ only in whether a match stops the descent.
 */
package com.tordevio.sdk.util;

import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class UIHelpers {

    public static View findViewWithTag(ViewGroup vg, int keyTag, Object tag) {
        ArrayList<View> touchables = new ArrayList<View>();
        findViewsWithTag(touchables, vg, keyTag, tag, true);
        if(touchables.size() > 0)
            return touchables.get(0);
        return null;
    }

    public static List<View> findViewsWithTag(ViewGroup vg, int keyTag, Object tag) {
        ArrayList<View> touchables = new ArrayList<View>();
        findViewsWithTag(touchables, vg, keyTag, tag, false);
        return touchables;
    }

    protected static void findViewsWithTag(ArrayList<View> views, View vg, int keyTag, Object tag, boolean first) {
        View child = vg;

        // The root itself is checked first, and tags are compared by identity, so an equal but
        // different object does not match.
        if (child.getTag(keyTag) == tag) {
            views.add(child);
            // In first mode the descent stops below a match, but the caller's loop still visits
            // later siblings, so index 0 of the list is the earliest match in pre-order.
            if(first)
                return;
        }

        if (child instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) child;
            final int count = group.getChildCount();
            for (int i = 0; i < count; i++) {
                findViewsWithTag(views, group.getChildAt(i), keyTag, tag, first);
            }
        }
    }

    // In API 17 View.generateViewId was added.
    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);
    public static int generateViewId() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            for (;;) {
                final int result = sNextGeneratedId.get();
                // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
                int newValue = result + 1;
                if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
                // The compare-and-set retries if another thread moved the counter first. The
                // caller gets the old value, so after 0x00FFFFFF is returned the next call returns
                // 1.
                if (sNextGeneratedId.compareAndSet(result, newValue)) {
                    return result;
                }
            }
        } else {
            return View.generateViewId();
        }
    }
}
