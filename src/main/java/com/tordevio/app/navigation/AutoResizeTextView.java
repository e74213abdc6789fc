/*
 * Shrinks the text one pixel at a time until the text, measured as a single line, fits the inner
 * width times the line count, never going below half the size from the layout. The size is
 * recomputed on every size change and text change, and setTextSize is called only when the size
 * actually differs.
 */
package com.tordevio.app.navigation;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A TextView whose text shrinks, down to half the size the layout gives, until it fits in its
 * width and line count.
 */
public class AutoResizeTextView extends AppCompatTextView {

    private final float mMaxTextSize;

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The size from the layout is the upper bound for every later resize.
        mMaxTextSize = getTextSize();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resizeText();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        resizeText();
    }

    private void resizeText() {
        int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        // Called from the super constructor before mMaxTextSize is set.
        if (width <= 0 || mMaxTextSize == 0) {
            return;
        }
        // With no max-lines limit, the text is treated as one line.
        int lines = getMaxLines() == Integer.MAX_VALUE ? 1 : getMaxLines();
        String text = getText().toString();
        TextPaint paint = new TextPaint(getPaint());
        float size = mMaxTextSize;
        paint.setTextSize(size);
        // For example, with a 40px start size, 2 lines and a 300px inner width, the size drops
        // until the text measures at most 600px or the size reaches 20px, whichever comes first.
        while (size > mMaxTextSize / 2 && paint.measureText(text) > width * lines) {
            size -= 1;
            paint.setTextSize(size);
        }
        // Setting the size only when it changes avoids a needless relayout.
        if (size != getTextSize()) {
            // Uses pixels because both mMaxTextSize and the measurements are in pixels.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }
}
