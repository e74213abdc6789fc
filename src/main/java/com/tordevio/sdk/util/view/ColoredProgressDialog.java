/*
 * Shows a ProgressDialog and tints its bar each time the dialog starts. The static show method
 * sets title, message, mode and cancelability before showing, so onStart finds the content already
 * built. The tint is then applied to the platform progress view if the layout has one.
 */
package com.tordevio.sdk.util.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.widget.ProgressBar;

/**
 * A ProgressDialog whose spinner is drawn in the client's tint colour.
 */
public class ColoredProgressDialog extends ProgressDialog {

    public ColoredProgressDialog(Context context) {
        super(context);
    }

    /**
     * Works like ProgressDialog.show but returns this subclass, so the tint step in onStart runs.
     */
    public static ColoredProgressDialog show(Context context, CharSequence title, CharSequence message,
                                             boolean indeterminate, boolean cancelable) {
        ColoredProgressDialog dialog = new ColoredProgressDialog(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setIndeterminate(indeterminate);
        dialog.setCancelable(cancelable);
        dialog.show();
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog's views exist only once it has been shown, which is why the tint is set here
        // rather than in the constructor. A layout without this id skips tinting.
        ProgressBar bar = findViewById(android.R.id.progress);
        if (bar != null) {
            ColorStateList tint = ColorStateList.valueOf(Color.parseColor(TintColor.of(getContext())));
            bar.setIndeterminateTintList(tint);
            bar.setProgressTintList(tint);
        }
    }
}
