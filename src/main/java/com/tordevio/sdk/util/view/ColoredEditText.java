package com.tordevio.sdk.util.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.view.ViewCompat;

/**
 * An edit text whose underline is drawn in the client's tint colour; used by form fields and
 * option dialogs.
 */
public class ColoredEditText extends AppCompatEditText {

    public ColoredEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The background tint colours the underline. An unparseable colour string throws here, as
        // in ColoredCheckBox.
        ViewCompat.setBackgroundTintList(this, ColorStateList.valueOf(Color.parseColor(TintColor.of(context))));
    }
}
