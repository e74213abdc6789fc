/*
 * Draws a compass needle of two triangles centred in the view, rotated by the negative heading so
 * the red tip keeps pointing north while the map turns. setHeading stores the angle and
 * invalidates the view, and onDraw reuses one Path and one Paint for both halves.
 */
package com.tordevio.app.navigation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A compass needle: the red half points north, turned against the map's heading.
 */
public class CompassView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private float mHeading;

    public CompassView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The map heading in degrees clockwise from north. */
    public void setHeading(float heading) {
        mHeading = heading;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The needle's half-length is the smaller half-dimension, so the needle fits the view; its
        // base half-width is a third of that. For a 90x120 view, the centre is (45,60), the length
        // is 45 and the half-width is 15.
        float length = Math.min(cx, cy);
        float half = length / 3f;
        // save and restore keep the rotation from affecting anything drawn later on this canvas.
        canvas.save();
        // For example, with a heading of 90 (map facing east), north is to the left, so the needle
        // turns 90 degrees counter-clockwise.
        canvas.rotate(-mHeading, cx, cy);
        mPath.reset();
        mPath.moveTo(cx, cy - length);
        mPath.lineTo(cx + half, cy);
        mPath.lineTo(cx - half, cy);
        mPath.close();
        mPaint.setColor(Color.RED);
        canvas.drawPath(mPath, mPaint);
        mPath.reset();
        mPath.moveTo(cx, cy + length);
        mPath.lineTo(cx + half, cy);
        mPath.lineTo(cx - half, cy);
        mPath.close();
        mPaint.setColor(Color.DKGRAY);
        canvas.drawPath(mPath, mPaint);
        canvas.restore();
    }
}
