/*
 * Built when the view is inflated from a layout. It parses the colour string from TintColor.of and
 * applies it to both the indeterminate spinner and the determinate progress drawing. A string that
 * Color.parseColor rejects makes construction throw.
 */
package com.tordevio.sdk.util.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A ProgressBar drawn in the client's tint colour (see InjectingApplication.getTintColor).
 */
public class ColoredProgressBar extends ProgressBar {

    public ColoredProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        ColorStateList tint = ColorStateList.valueOf(Color.parseColor(TintColor.of(context)));
        setIndeterminateTintList(tint);
        setProgressTintList(tint);
    }
}
