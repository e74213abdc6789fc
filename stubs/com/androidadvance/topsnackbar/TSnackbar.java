// Stand-in for TSnackbar (com.androidadvance.topsnackbar), which the Maven registry does not serve.
// Built on the served Material Snackbar: its view holds the same snackbar_text and snackbar_action
// ids, and the caller places it at the top through the view's CoordinatorLayout.LayoutParams.
package com.androidadvance.topsnackbar;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;

public class TSnackbar {
    public static final int LENGTH_INDEFINITE = Snackbar.LENGTH_INDEFINITE;

    public static abstract class Callback {
        public void onDismissed(TSnackbar snackbar, int event) { }

        public void onShown(TSnackbar snackbar) { }
    }

    private final Snackbar mSnackbar;
    private BaseTransientBottomBar.BaseCallback<Snackbar> mCallback;

    private TSnackbar(Snackbar snackbar) {
        mSnackbar = snackbar;
    }

    public static TSnackbar make(View view, CharSequence text, int duration) {
        return new TSnackbar(Snackbar.make(view, text, duration));
    }

    public View getView() {
        return mSnackbar.getView();
    }

    public TSnackbar setDuration(int duration) {
        mSnackbar.setDuration(duration);
        return this;
    }

    /** MATCH_PARENT lets the bar take the parent's full width. */
    public TSnackbar setMaxWidth(int maxWidth) {
        // Widths other than MATCH_PARENT are ignored in this stub, unlike TSnackbar, which caps
        // the bar's width at the given value.
        if (maxWidth == ViewGroup.LayoutParams.MATCH_PARENT) {
            ViewGroup.LayoutParams params = mSnackbar.getView().getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            mSnackbar.getView().setLayoutParams(params);
        }
        return this;
    }

    public TSnackbar setAction(CharSequence text, View.OnClickListener listener) {
        mSnackbar.setAction(text, listener);
        return this;
    }

    public TSnackbar setActionTextColor(int color) {
        mSnackbar.setActionTextColor(color);
        return this;
    }

    /** Replaces the callback set before, if any. */
    public TSnackbar setCallback(final Callback callback) {
        if (mCallback != null) {
            mSnackbar.removeCallback(mCallback);
        }
        mCallback = new BaseTransientBottomBar.BaseCallback<Snackbar>() {
            @Override
            public void onDismissed(Snackbar snackbar, int event) {
                callback.onDismissed(TSnackbar.this, event);
            }

            @Override
            public void onShown(Snackbar snackbar) {
                callback.onShown(TSnackbar.this);
            }
        };
        mSnackbar.addCallback(mCallback);
        return this;
    }

    public void show() {
        mSnackbar.show();
    }

    public void dismiss() {
        mSnackbar.dismiss();
    }

    public boolean isShownOrQueued() {
        return mSnackbar.isShownOrQueued();
    }
}
