/*
 * Collects finger strokes into one Path that is drawn on screen and can be exported as a bitmap.
 * onTouchEvent extends the path and sets the drawn flag. clearSignature resets both. The callbacks
 * hear about the first touch after a clear and about each clear. createSignatureBitmap redraws the
 * same path with the same paint onto a transparent bitmap the size of the view.
 */
package com.tordevio.sdk.util.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A pad the user signs on with a finger: black strokes on a transparent background.
 */
public class SignatureView extends View {

    private final Path mPath = new Path();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * True from the first touch until clearSignature. It decides both whether a bitmap can be made
     * and whether the next touch counts as a start.
     */
    private boolean mDrawn;
    private SignatureCallbacks mCallbacks;

    public SignatureView(Context context) {
        this(context, null);
    }

    public SignatureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.BLACK);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        // 3 dp in pixels. For example, at density 2.0 the stroke is 6 px wide.
        mPaint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
    }

    public void setCallbacks(SignatureCallbacks callbacks) {
        mCallbacks = callbacks;
    }

    public boolean isSignatureDrawn() {
        return mDrawn;
    }

    public void clearSignature() {
        mPath.reset();
        // Resetting the flag lets the next touch report onSignatureStarted again.
        mDrawn = false;
        invalidate();
        if (mCallbacks != null) {
            mCallbacks.onSignatureCleared();
        }
    }

    /** The signature at the view's size, or null when nothing is drawn. */
    public Bitmap createSignatureBitmap() {
        // Before layout the size is 0, and Bitmap.createBitmap rejects a zero width or height.
        if (!mDrawn || getWidth() == 0 || getHeight() == 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        // ARGB_8888 starts fully transparent, so only the black strokes end up in the image.
        new Canvas(bitmap).drawPath(mPath, mPaint);
        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawPath(mPath, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Reported only for the first touch after construction or a clear, not for every
                // stroke.
                if (!mDrawn && mCallbacks != null) {
                    mCallbacks.onSignatureStarted();
                }
                mDrawn = true;
                // moveTo begins a new stroke, so separate strokes are not joined by a line.
                mPath.moveTo(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // ACTION_UP also adds the lift-off point, so the stroke reaches the place the
                // finger left.
                mPath.lineTo(x, y);
                break;
            default:
                // Other actions, such as a cancel, are not consumed and cause no redraw.
                return false;
        }
        invalidate();
        // Consuming ACTION_DOWN is what makes the view receive the moves and the lift that follow.
        return true;
    }
}
