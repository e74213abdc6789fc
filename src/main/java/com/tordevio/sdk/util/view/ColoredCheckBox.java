package com.tordevio.sdk.util.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

/**
 * A check box whose box is drawn in the client's tint colour; used by the option dialogs.
 */
public class ColoredCheckBox extends AppCompatCheckBox {

    public ColoredCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        // TintColor.of must return a string that Color.parseColor accepts, such as "#RRGGBB".
        // Otherwise inflating this view throws IllegalArgumentException.
        setButtonTintList(ColorStateList.valueOf(Color.parseColor(TintColor.of(context))));
    }
}
