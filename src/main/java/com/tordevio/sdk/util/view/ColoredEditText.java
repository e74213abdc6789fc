package com.tordevio.sdk.util.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Edit text whose underline and cursor take the theme's colours; used by form fields and
 * layouts.
 */
public class ColoredEditText extends AppCompatEditText {
    public ColoredEditText(Context context) {
        super(context);
    }

    public ColoredEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColoredEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
