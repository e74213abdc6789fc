/*
 * An ImageView that can overlay a magnified square crop of its bitmap around a chosen point, with
 * an optional filled border behind the fitted image and a helper caption that fades out. The
 * three-argument setZoomed clamps a touch point to the rectangle the bitmap occupies on screen and
 * stores it twice: once in view coordinates and once as an offset inside that rectangle. onDraw
 * turns the offset into a fraction of the fitted image, scales it to bitmap pixels, and copies a
 * crop into the square from getZoomRect. getActualImageRect relies on imageWidth and imageHeight,
 * which only the two setImage overrides keep current.
 */
package com.tordevio.sdk.scanning;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ZoomableImageView extends ImageView {
	protected int imageId;
	protected boolean isZoomed = false;
	/**
	 * View coordinates of the zoom point; getZoomRect positions the magnifier square from it.
	 */
	protected Point zoomedPoint;
	/**
	 * The same point as an offset from the top-left of the fitted image rectangle;
	 * getFractionalPoint divides it by that rectangle's size.
	 */
	protected Point clampedPoint;
	/**
	 * Side length in view pixels of the magnifier square, which is also the number of bitmap
	 * pixels copied per side, so the crop is drawn at the bitmap's own scale.
	 */
	protected int zoomSize = 300;
	protected boolean drawHelperText = false;
	protected String helperText = null;
	protected float helperAlpha = 1.0f;
	/**
	 * Set while a fade is running so that repeated dismiss calls do not start a second message
	 * loop.
	 */
	protected boolean dismissing = false;
	protected int helperTextColor;
	protected boolean drawBorder = false;
	protected int borderColor;
	protected int imageWidth;
	protected int imageHeight;

	public ZoomableImageView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initAttrs(attrs);
	}

	public ZoomableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttrs(attrs);
	}

	public ZoomableImageView(Context context) {
		super(context);
	}

	public void setImageId(int id) {
		this.imageId = id;
	}

	public int getImageId() {
		return imageId;
	}

	/**
	 * Reads the border flag, border color, helper text and helper text color from the app's own
	 * attribute namespace; the colors default to 0xFFFFFF when absent.
	 */
	private void initAttrs(AttributeSet attrs) {
		if (attrs != null) {
			drawBorder = attrs.getAttributeBooleanValue(
					"http://schemas.android.com/apk/res-auto", "border", false);
			borderColor = attrs.getAttributeIntValue(
					"http://schemas.android.com/apk/res-auto",
					"imageBorderColor", 0xFFFFFF);
			helperText = attrs.getAttributeValue(
					"http://schemas.android.com/apk/res-auto", "helperText");
			helperTextColor = attrs.getAttributeIntValue(
					"http://schemas.android.com/apk/res-auto",
					"helperTextColor", 0xFFFFFF);
		}
	}

	public void setHelperText(boolean showing, String helperText) {
		this.drawHelperText = showing;
		this.helperText = helperText;
		dismissing = false;
		helperAlpha = 1.0f;
	}

	/**
	 * Starts the fade only when a caption is showing and no fade is already running; the lock
	 * makes the check and the flag update one step.
	 */
	public void dismissHelperText() {
		synchronized (this) {
			if (!dismissing && drawHelperText) {
				dismissing = true;
				helperTextAnimationHandler.sendEmptyMessage(0);
			}
		}
	}

	/**
	 * Lowers helperAlpha by 0.1 and redraws every 50 ms, roughly ten steps, then hides and clears
	 * the caption; messages run on the thread whose Looper existed when the view was built.
	 */
	protected Handler helperTextAnimationHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (helperAlpha > 0.0f) {
				helperAlpha -= 0.1;
				invalidate();
				sendEmptyMessageDelayed(0, 50);
			} else {
				setHelperText(false, null);
				invalidate();
			}
		}
	};

	/**
	 * The point is clamped in place, so the caller's Point object is changed. It must be called
	 * before the view draws with zoom on, because only this method sets zoomedPoint and
	 * clampedPoint.
	 */
	public void setZoomed(boolean zoomed, Point point, int size) {
		if (point.x < 0)
			point.x = 0;
		if (point.y < 0)
			point.y = 0;
		Rect resizedImageRect = getActualImageRect();
		if (point.x >= resizedImageRect.right)
			point.x = resizedImageRect.right - 1;
		if (point.y >= resizedImageRect.bottom)
			point.y = resizedImageRect.bottom - 1;
		if (point.x < resizedImageRect.left)
			point.x = resizedImageRect.left;
		if (point.y < resizedImageRect.top)
			point.y = resizedImageRect.top;

		isZoomed = zoomed;
		zoomedPoint = point;
		clampedPoint = new Point(point);
		// Subtracts the letterbox margin. Example: a 400x400 view showing a 1000x500 bitmap has a
		// fitted rectangle of 0,100 to 400,300, so the point (200,150) becomes (200,50).
		clampedPoint.x -= ((this.getWidth() - resizedImageRect.width()) / 2);
		clampedPoint.y -= ((this.getHeight() - resizedImageRect.height()) / 2);

		zoomSize = size;
	}

	/**
	 * Only toggles the flag; the last point and size from the three-argument form are reused.
	 */
	public void setZoomed(boolean zoomed) {
		isZoomed = zoomed;
	}

	@Override
	public void setImageBitmap(Bitmap b) {
		if (b != null) {
			imageWidth = b.getWidth();
			imageHeight = b.getHeight();
		}
		super.setImageBitmap(b);
	}

	@Override
	public void setImageDrawable(Drawable d) {
		if (d != null) {
			// Only a BitmapDrawable updates the stored image size; other types are passed through.
			Bitmap b = (d instanceof BitmapDrawable) ? ((BitmapDrawable) d).getBitmap() : null;
			if (b != null) {
				imageWidth = b.getWidth();
				imageHeight = b.getHeight();
			}
		}
		super.setImageDrawable(d);
	}

	@Override
	public void onDraw(Canvas canvas) {
		if (drawBorder) {
			drawBorder(canvas);
		}

		// The border is filled before the image is drawn, so the image covers the center and only
		// the 2-pixel margin added by drawBorder stays visible.
		super.onDraw(canvas);

		if (isZoomed) {
			Paint p = new Paint();
			p.setColor(Color.BLACK);
			p.setStrokeWidth(2.0f);
			p.setStyle(Paint.Style.STROKE);
			Rect cropZoneRect = getZoomRect();

			BitmapDrawable d = (getDrawable() instanceof BitmapDrawable) ? (BitmapDrawable) getDrawable() : null;
			if (d != null) {
				Bitmap sourceBm = d.getBitmap();
				if (sourceBm != null) {

					PointF pFrac = getFractionalPoint();
					// Continuing the example, the fraction (0.5, 0.25) on a 1000x500 bitmap gives
					// pixel (500,125); with zoomSize 300 the crop starts at (350,-25), and the
					// checks below move y to 0.
					Point pSize = new Point((int) (pFrac.x * imageWidth), (int) (pFrac.y * imageHeight));

					// Center on the point of interest
					pSize.x -= cropZoneRect.width() / 2;
					pSize.y -= cropZoneRect.height() / 2;
					// If the zoom window is off screen, shift to the left
					if ((pSize.x + cropZoneRect.width()) > imageWidth) {
						pSize.x = imageWidth - cropZoneRect.width() - 1;
					}
					// If the zoom window is off screen, shift to the top
					if ((pSize.y + cropZoneRect.height()) > imageHeight) {
						pSize.y = imageHeight - cropZoneRect.height() - 1;
					}
					// If we are off screen, shift back to the right
					if(pSize.x < 0) {
						pSize.x = 0;
					}
					// If we are off screen, shift back down
					if(pSize.y < 0) {
						pSize.y = 0;
					}

					try {
						// Width and height are capped at what remains of the bitmap past the start
						// point, so a crop larger than the bitmap is cut short rather than running
						// past its edge.
						Bitmap zoomBm = Bitmap.createBitmap(sourceBm, pSize.x, pSize.y,
								Math.min(cropZoneRect.width(), sourceBm.getWidth() - pSize.x),
								Math.min(cropZoneRect.height(), sourceBm.getHeight() - pSize.y));
						canvas.drawBitmap(zoomBm, cropZoneRect.left, cropZoneRect.top, null);
						canvas.drawRect(cropZoneRect, p);

						if (drawHelperText && helperText != null) {
							// background
							Rect helperRect = new Rect();
							helperRect.left = cropZoneRect.left;
							helperRect.right = cropZoneRect.right;
							helperRect.bottom = cropZoneRect.bottom;
							// The caption sits on a 50-pixel bar along the bottom of the
							// magnifier; its text is centered horizontally, and the baseline is at
							// the bar's vertical middle.
							helperRect.top = helperRect.bottom - 50;
							Paint backPaint = new Paint();
							// The same fading alpha is used for the bar and the text. Only the
							// red, green and blue parts of helperTextColor are used, so its own
							// alpha is ignored.
							int alpha = (int) (helperAlpha * 255);
							backPaint.setColor(Color.argb(alpha, 0, 0, 0));
							canvas.drawRect(helperRect, backPaint);

							// text
							TextPaint textPaint = new TextPaint(
									Paint.ANTI_ALIAS_FLAG);
							textPaint.setTextAlign(Paint.Align.CENTER);
							textPaint.setColor(Color.argb(alpha,
									Color.red(helperTextColor),
									Color.green(helperTextColor),
									Color.blue(helperTextColor)));
							textPaint.setTextSize(20);
							canvas.drawText(helperText, helperRect.left
									+ (helperRect.width() / 2), helperRect.top
									+ (helperRect.height() / 2), textPaint);
						}
					} catch (OutOfMemoryError e) {
						// Do nothing, bm and result should be collected.
					}
				}
			}
		}
	}

	/**
	 * Fills a rectangle 2 pixels larger on each side than the fitted image.
	 */
	protected void drawBorder(Canvas canvas) {
		Rect bounds = getActualImageRect();
		bounds.top -= 2;
		bounds.left -= 2;
		bounds.bottom += 2;
		bounds.right += 2;
		Paint borderPaint = new Paint();
		borderPaint.setColor(borderColor);
		borderPaint.setStyle(
				Paint.Style.FILL
		);
		canvas.drawRect(bounds, borderPaint);
	}

	/**
	 * Each component is limited to 0..1 so that later scaling to bitmap pixels stays inside the
	 * image.
	 */
	private PointF getFractionalPoint() {
		Rect bounds = getActualImageRect();

		float x = ((float) clampedPoint.x) / bounds.width();
		float y = ((float) clampedPoint.y) / bounds.height();
		PointF pointFrac = new PointF(x, y);

		if (pointFrac.x < 0.0f)
			pointFrac.x = 0.0f;
		if (pointFrac.x > 1.0f)
			pointFrac.x = 1.0f;
		if (pointFrac.y < 0.0f)
			pointFrac.y = 0.0f;
		if (pointFrac.y > 1.0f)
			pointFrac.y = 1.0f;

		return pointFrac;
	}

	public Point getZoomPoint() {
		return zoomedPoint;
	}

	/**
	 * Centers a zoomSize square on zoomedPoint but shifts it to stay inside the view. Example:
	 * with zoomSize 300 and a point at x=20, the center moves to x=150, which gives left 0 and
	 * right 300.
	 */
	public Rect getZoomRect() {
		Point point = new Point(zoomedPoint.x, zoomedPoint.y);
		if (point.x < zoomSize / 2) {
			point.x = zoomSize / 2;
		}
		// Don't draw zoomed on or off the edge if the user attempts to.
		if (point.x > getWidth() - zoomSize / 2) {
			point.x = getWidth() - zoomSize / 2;
		}
		if (point.y < zoomSize / 2) {
			point.y = zoomSize / 2;
		}
		// Don't draw zoomed on or off the edge if the user attempts to.
		if (point.y > getHeight() - zoomSize / 2) {
			point.y = getHeight() - zoomSize / 2;
		}

		Rect r = new Rect();
		r.left = point.x - zoomSize / 2;
		r.top = point.y - zoomSize / 2;
		r.right = r.left + zoomSize;
		r.bottom = r.top + zoomSize;
		return r;
	}

	/**
	 * Computes where a fit-center image lands. The axis whose aspect ratio is relatively wider
	 * fills the view, and the other axis is scaled to match and centered. With a 1000x500 bitmap
	 * in a 400x400 view, the height becomes 200 and the top 100.
	 */
	public Rect getActualImageRect() {
		int vWidth = this.getWidth();
		int vHeight = this.getHeight();

		Rect r = new Rect();
		int iWidth = imageWidth;
		int iHeight = imageHeight;

		float iAspect = (float) iWidth / (float) iHeight;
		float vAspect = (float) vWidth / (float) vHeight;

		if (iAspect > vAspect) {
			int w = vWidth;
			int h = (int) (iHeight * ((float) vWidth / (float) iWidth));
			r.left = 0;
			r.right = w;
			r.top = (vHeight / 2) - (h / 2);
			r.bottom = r.top + h;
		} else {
			int h = vHeight;
			int w = (int) (iWidth * ((float) vHeight / (float) iHeight));
			r.top = 0;
			r.bottom = h;
			r.left = (vWidth / 2) - (w / 2);
			r.right = r.left + w;
		}

		return r;
	}
}
