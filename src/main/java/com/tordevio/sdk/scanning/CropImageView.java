/*
 * Image view that overlays a CropBounds on the displayed bitmap. setImageBitmap records the
 * bitmap's pixel size, and getActualImageRect combines it with the view size to find where the
 * bitmap sits on screen. onDraw lets the superclass draw the image, then scales and shifts the
 * bounds into that rectangle and paints the dimmed surround and decorations. Only setCropBounds
 * calls invalidate; the other setters take effect on the next redraw.
 */
package com.tordevio.sdk.scanning;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.Log;

public class CropImageView extends ZoomableImageView {
  
  private static final String LOG_TAG = CropImageView.class.getName();
  
  protected int gridColor;
  protected CropBounds cropBounds;
  protected float backgroundOpacity = 0.5f;
  protected boolean drawBorder = true;
  protected boolean drawCroppedRegion = true;
  
  protected int imageWidth;
  protected int imageHeight;
  
  public CropImageView(Context context) {
    super(context);
    // This constructor takes the colour from resources; the attribute constructors go through
    // initAttrs instead.
    gridColor = getResources().getColor(R.color.crop_grid_color);
  }
  
  public CropImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initAttrs(attrs);
  }
  
  public CropImageView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initAttrs(attrs);
  }
  
  public void setCropBounds(CropBounds cropBounds) {
    this.cropBounds = cropBounds;
    invalidate();
  }
  
  public CropBounds getCropBounds() {
    return cropBounds;
  }
  
  public void setBackgroundOpacity(float opacity) {
    this.backgroundOpacity = opacity;
  }
  
  public float getBackgroundOpacity() {
    return backgroundOpacity;
  }

  public void setDrawBorder(boolean drawBorder) {
    this.drawBorder = drawBorder;
  }
  
  public void setDrawCroppedRegion(boolean crop) {
    drawCroppedRegion = crop;
  }
  
  private void initAttrs(AttributeSet attrs) {
    if(attrs != null) {
      // Reads gridColor from the app namespace, falling back to the resource colour. When attrs is
      // null, gridColor stays 0.
      gridColor = attrs.getAttributeIntValue("http://schemas.android.com/apk/res-auto", "gridColor", getResources().getColor(R.color.crop_grid_color));
    }
  }
  
  @Override
  public void onDraw(Canvas canvas) {
    BitmapDrawable imageDrawable = (this.getDrawable() instanceof BitmapDrawable) ? (BitmapDrawable) this.getDrawable() : null;
    // Drawing a recycled bitmap would throw, so the frame is skipped entirely, as it is for a
    // cleared one.
    if (imageDrawable != null && (imageDrawable.getBitmap() == null || imageDrawable.getBitmap().isRecycled())) {
      Log.i(LOG_TAG, "Bitmap is recycled.");
      return;
    }
    
    super.onDraw(canvas);
    
    // Fractional bounds are scaled to the on-screen image size and then offset to its origin;
    // absolute bounds are only offset. The single drawBorder flag switches dots, grid and border
    // together.
    if (cropBounds != null && drawCroppedRegion) {
      Rect img = getActualImageRect();
      CropBounds converted = cropBounds.convertFromFractionalToAbsolute(img.width(), img.height());
      CropBounds drawBounds = converted.alignToRect(img);
      
      CropBounds.CropBoundsDrawOptions opts = new CropBounds.CropBoundsDrawOptions(getContext(), this.gridColor);
      opts.backgroundOpacity = this.backgroundOpacity;
      opts.drawDots = this.drawBorder;
      opts.drawGrid = this.drawBorder;
      opts.drawBorder = this.drawBorder;
      
      // Passing img as dst keeps the dimming fills inside the image area rather than the whole
      // view.
      drawBounds.drawToCanvas(canvas, opts, img);
    }

  }
  
  @Override
  public void setImageBitmap(Bitmap bitmap) {
    // The size is recorded before the superclass call so getActualImageRect can use it. A null
    // bitmap resets the size to 0.
    imageWidth = bitmap != null ? bitmap.getWidth() : 0;
    imageHeight = bitmap != null ? bitmap.getHeight() : 0;
    super.setImageBitmap(bitmap);
  }
  
  /**
   * Return the actual area on the screen where the image itself is drawn.
   */
  @Override
  public Rect getActualImageRect() {
    int canvasWidth = this.getWidth();
    int canvasHeight = this.getHeight();
    // Fits the image inside the view, keeping its aspect ratio, and centres it. A 2000x1000 image
    // in a 1000x1000 view has ratio 2 > 1, so its height at full width is 500, with top 250 and
    // bottom 750. Before any bitmap both sizes are 0, the ratio is NaN, the comparison is false,
    // and the else branch yields a zero-width rectangle at the horizontal centre.
    float imageRatio = (float) imageWidth/(float) imageHeight;
    float canvasRatio = (float) canvasWidth/(float) canvasHeight;
    
    Rect imageRect = new Rect();
    if(imageRatio > canvasRatio) {
      // Image is wider, so fix the width to canvas, then paste in row
      int imageHeightAtFullWidth = (int) ((float)imageHeight * ((float)canvasWidth / (float)imageWidth));
      imageRect.left = 0;
      imageRect.right = canvasWidth;
      imageRect.top = (canvasHeight/2) - (imageHeightAtFullWidth/2);
      imageRect.bottom = imageRect.top + imageHeightAtFullWidth;
    } else {
      int imageWidthAtFullHeight = (int) ((float)imageWidth * ((float)canvasHeight / (float)imageHeight));
      imageRect.top = 0;
      imageRect.bottom = canvasHeight;
      imageRect.left = (canvasWidth/2) - (imageWidthAtFullHeight/2);
      imageRect.right = imageRect.left + imageWidthAtFullHeight;
    }
    return imageRect;
  }
}
