package com.tordevio.sdk.util;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

/**
 * Height animations for views that fold open and shut.
 */
public final class Anim {
    /**
     * In milliseconds, the unit ValueAnimator.setDuration uses.
     */
    private static final long DURATION = 300;

    private Anim() {
    }

    /**
     * Grows the view from the given height down to the full height of its content, keeping its
     * current width.
     */
    public static void expandDownWithFixedWidth(View view, int fromHeight) {
        // Measuring with an EXACTLY width and an UNSPECIFIED height yields the full content height
        // at the current width. Before layout, getWidth returns 0.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(widthSpec, heightSpec);
        animateHeight(view, fromHeight, view.getMeasuredHeight());
    }

    /**
     * Shrinks the view from its current height up to the given height.
     */
    public static void collapseUp(View view, int toHeight) {
        animateHeight(view, view.getHeight(), toHeight);
    }

    private static void animateHeight(final View view, int from, int to) {
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(DURATION);
        animator.addUpdateListener(animation -> {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            // getLayoutParams is null for a view without a parent, so the view must already be
            // attached. Each frame's setLayoutParams requests a new layout.
            params.height = (Integer) animation.getAnimatedValue();
            view.setLayoutParams(params);
        });
        animator.start();
    }
}
