package com.tordevio.sdk.scanning;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Image view that fits its image into the view at zoom 1, and lets the user zoom in with two
 * fingers (up to MAX_ZOOM) and move the zoomed image with one.
 */
public class TouchImageView extends ImageView {
	protected static final float MAX_ZOOM = 4.0f;

	protected Matrix matrix;
	protected ScaleGestureDetector scaleDetector;
	protected PointF last = new PointF();
	/**
	 * Kept between 1 and MAX_ZOOM; 1 fits the whole image in the view.
	 */
	protected float zoom = 1.0f;
	/** Offset of the image in the view; NaN centres it. */
	protected float translateX = Float.NaN;
	protected float translateY = Float.NaN;

	public TouchImageView(Context context) {
		super(context);
		init(context);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public TouchImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	protected void init(Context context) {
		matrix = new Matrix();
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float previous = zoom;
				// Clamped before the offset is worked out, so the offset follows the zoom actually
				// applied; at zoom 4 a further pinch gives a ratio of 1 and the image stays put.
				zoom = Math.max(1.0f, Math.min(MAX_ZOOM, zoom * detector.getScaleFactor()));
				// Keeps the point between the fingers where it is on screen.
				translateX = detector.getFocusX() - (detector.getFocusX() - translateX) * zoom / previous;
				translateY = detector.getFocusY() - (detector.getFocusY() - translateY) * zoom / previous;
				updateMatrix();
				return true;
			}
		});
		updateMatrix();
	}

	/** Sets the zoom factor (1 shows the whole image) and centres the image. */
	public void setZoom(float zoom) {
		this.zoom = Math.max(1.0f, Math.min(MAX_ZOOM, zoom));
		translateX = Float.NaN;
		translateY = Float.NaN;
		updateMatrix();
	}

	public float getZoom() {
		return zoom;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// ImageView's constructor may set a drawable before init has run.
		if (matrix != null) {
			updateMatrix();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updateMatrix();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		// Panning needs one finger and no pinch under way.
		if (event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
			if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
				translateX += event.getX() - last.x;
				translateY += event.getY() - last.y;
				updateMatrix();
			}
		}
		// Updated on every event, down included, so each move adds only the step since the
		// previous event.
		last.set(event.getX(), event.getY());
		// Always true, so the view keeps getting the rest of the gesture.
		return true;
	}

	/**
	 * Scales the image to fit times the zoom, and keeps it centred where it is smaller than the
	 * view and covering the view where it is larger.
	 */
	protected void updateMatrix() {
		Drawable drawable = getDrawable();
		// Before layout or without a sized image nothing is applied, and a NaN offset stays NaN
		// until it is.
		if (drawable == null || getWidth() == 0 || getHeight() == 0
				|| drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
			return;
		}
		// A 2000x1000 image in a 1000x1000 view fits at min(0.5, 1) = 0.5, so at zoom 2 it is
		// drawn 2000x1000.
		float scale = zoom * Math.min((float) getWidth() / drawable.getIntrinsicWidth(),
				(float) getHeight() / drawable.getIntrinsicHeight());
		translateX = place(translateX, getWidth(), drawable.getIntrinsicWidth() * scale);
		translateY = place(translateY, getHeight(), drawable.getIntrinsicHeight() * scale);
		matrix.setScale(scale, scale);
		matrix.postTranslate(translateX, translateY);
		setImageMatrix(matrix);
	}

	/**
	 * Centres when the image fits or no offset is set; otherwise clamps so no gap shows at either
	 * edge. With view 1000 and image 2000 the offset stays within -1000 to 0.
	 */
	protected static float place(float translate, float viewSize, float imageSize) {
		if (imageSize <= viewSize || Float.isNaN(translate)) {
			return (viewSize - imageSize) / 2;
		}
		return Math.max(viewSize - imageSize, Math.min(0, translate));
	}
}
