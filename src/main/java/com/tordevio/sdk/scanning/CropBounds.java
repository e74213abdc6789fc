/*
 * Models a four-cornered crop region over an image, held either as fractions of the image size or
 * as pixel positions. It moves that region between JSON, Android parcels, flat float arrays and
 * Canvas drawing. A typical draw path scales fractional corners to pixels with
 * convertFromFractionalToAbsolute, shifts them by the on-screen image rectangle with alignToRect,
 * then paints through drawToCanvas with a CropBoundsDrawOptions. The corner objects are mutable:
 * fromPointArray and normalize change them in place and need all four corners set first, and
 * convertFromFractionalToAbsolute hands back this same instance when the bounds are already
 * absolute.
 */
package com.tordevio.sdk.scanning;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import org.json.JSONException;
import org.json.JSONObject;

public class CropBounds implements Parcelable {

  /**
   * A single mutable corner, shared by reference with whatever holds it; JSON and parcel forms
   * both carry x before y.
   */
  public static class CropPoint implements Parcelable {

    // Depending on the coordinate system, this point is either fractional (0-1) or absolute (0-maxpixel)
    @Expose public float x;
    @Expose public float y;
    
    public CropPoint(float x, float y) {
      this.x = x;
      this.y = y;
    }
    
    public JSONObject serialize() throws JSONException  {
      JSONObject ret = new JSONObject();
      ret.put("x", x);
      ret.put("y", y);
      return ret;
    }
    
    public static CropPoint fromJSON(JSONObject json) throws JSONException {
      // getDouble throws JSONException when either key is missing, and the doubles are narrowed to
      // float.
      return new CropPoint((float) json.getDouble("x"), (float) json.getDouble("y"));
    }
    
    @Override
    public String toString() {
      return "[CropPoint x="+x+" y="+y+"]";
    }
    
    //
    // Implement Parcelable
    //
    
    public CropPoint(Parcel in) {
      // Fields are read in the order writeToParcel writes them, x then y; changing one side
      // without the other corrupts every later value in the parcel.
      x = in.readFloat();
      y = in.readFloat();
    }

    @Override
    public int describeContents() {
      return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      dest.writeFloat(x);
      dest.writeFloat(y);
    }
    
    public static final Parcelable.Creator<CropPoint> CREATOR = new Parcelable.Creator<CropPoint>() {
      public CropPoint createFromParcel(Parcel in) {
        return new CropPoint(in);
      }

      public CropPoint[] newArray(int size) {
        return new CropPoint[size];
      }
    };
  }
  
  /**
   * All four corners are null after the no-argument constructor, so methods that read them throw
   * NullPointerException until they are assigned.
   */
  public @Expose CropPoint topLeft;
  public @Expose CropPoint topRight;
  public @Expose CropPoint bottomLeft;
  public @Expose CropPoint bottomRight;
  
  /**
   * Indicate whether the corners above are in "fractional coordinates" -- that is, their separate parts are
   * fractions [0..1] of the actual width and height of the image.
   */
  public @Expose boolean fractional;
  
  /**
   * Utility for converting an integer array of pixel corner coordinates
   * {x,y} for top-left, top-right, bottom-right and bottom-left into fractional bounds.
   */
  public static CropBounds fromIntArray(int coords[], int imageWidth, int imageHeight) {
    // Expects eight ints laid out clockwise, which is why bottomRight is built before bottomLeft.
    // The float cast avoids integer division: coords[0] = 200 with imageWidth 1000 gives topLeft.x
    // 0.2. A zero width or height gives infinite or NaN coordinates rather than an exception.
    CropBounds ret = new CropBounds();
    ret.fractional = true;
    ret.topLeft = new CropPoint((float)coords[0] / imageWidth, (float)coords[1] / imageHeight);
    ret.topRight = new CropPoint((float)coords[2] / imageWidth, (float)coords[3] / imageHeight);
    ret.bottomRight = new CropPoint((float)coords[4] / imageWidth, (float)coords[5] / imageHeight);
    ret.bottomLeft = new CropPoint((float)coords[6] / imageWidth, (float)coords[7] / imageHeight);
    return ret;
  }
  
  public CropBounds convertFromFractionalToAbsolute(int imageWidth, int imageHeight) {
    // Each corner is multiplied by the image size, so 0.25 with width 800 becomes 200. The new
    // bounds keep fractional at its default false. Already-absolute bounds return this object
    // itself, so changes to the result also change the receiver.
    if(fractional) {
      CropBounds ret =  new CropBounds();
      ret.topLeft = new CropPoint(topLeft.x*imageWidth, topLeft.y*imageHeight);
      ret.topRight = new CropPoint(topRight.x*imageWidth, topRight.y*imageHeight);
      ret.bottomLeft = new CropPoint(bottomLeft.x*imageWidth, bottomLeft.y*imageHeight);
      ret.bottomRight = new CropPoint(bottomRight.x*imageWidth, bottomRight.y*imageHeight);
      return ret;      
    } else {
      return this;
    }
  }
  
  public Rect toRect() {
    // Only topLeft and bottomRight are used, and the casts truncate toward zero, so a skewed quad
    // becomes the box spanned by those two corners.
    return new Rect((int)topLeft.x, (int)topLeft.y, (int)bottomRight.x, (int)bottomRight.y);
  }
  
  public float[] toPointArray() {
    // Clockwise order TL, TR, BR, BL: the same layout fromIntArray reads and fromPointArray writes
    // back.
    float ret [] = { topLeft.x, topLeft.y, topRight.x, topRight.y, bottomRight.x, bottomRight.y, bottomLeft.x, bottomLeft.y };
    return ret;
  }
  
  /**
   * Takes an array of floats and sets the CropBounds points to the float array listed clockwise
   * In theory the input
   *    should only be the output from toPointArray() after an affine transform has been applied. 
   * @param points float[8] containing the {x,y,x,y,x,y,x,y} points where one of the points is expected to be the topLeft
   * @param topLeftIndex offset into the array (wrapping around) of the value to treat as the top left x
   * @throws IndexOutOfBoundsException if points.length < 8
   * @throws NullPointerException if points is null
   */
  public void fromPointArray(float[] points, int topLeftIndex) {
    // The index wraps modulo 8. With topLeftIndex 2, topLeft comes from points[2] and points[3],
    // while bottomLeft wraps round to points[0] and points[1], rotating the corners one step. A
    // negative index leaves a negative remainder and throws.
    topLeft.x = points[(0 + topLeftIndex)%8];
    topLeft.y = points[(1 + topLeftIndex)%8];
    topRight.x = points[(2 + topLeftIndex)%8];
    topRight.y = points[(3 + topLeftIndex)%8];
    bottomRight.x = points[(4 + topLeftIndex)%8];
    bottomRight.y = points[(5 + topLeftIndex)%8];
    bottomLeft.x = points[(6 + topLeftIndex)%8];
    bottomLeft.y = points[(7 + topLeftIndex)%8];
  }
  
  /**
   * Normalize points to make sure that topLeft is to the left of topRight
   * and bottomLeft is to the left of bottomRight.  This is for user adjustments
   * that tuck in on themselves.
   */
  public void normalize() {
    // Only single coordinates are swapped, not whole points: topLeft.x 0.8 and topRight.x 0.3
    // trade x values while each keeps its own y. Swaps run before the clamps below, so the clamps
    // act on the reordered edges.
    if(topLeft.x > topRight.x) {
      float temp = topLeft.x;
      topLeft.x = topRight.x;
      topRight.x = temp;
    }
    if(bottomLeft.x > bottomRight.x) {
      float temp = bottomLeft.x;
      bottomLeft.x = bottomRight.x;
      bottomRight.x = temp;
    }
    
    
    if(topLeft.y > bottomLeft.y) {
      float temp = topLeft.y;
      topLeft.y = bottomLeft.y;
      bottomLeft.y = temp;
    }
    if(topRight.y > bottomRight.y) {
      float temp = topRight.y;
      topRight.y = bottomRight.y;
      bottomRight.y = temp;
    }
    
    // The top should be no less than zero
    topRight.y = Math.max(topRight.y, 0);
    topLeft.y = Math.max(topLeft.y, 0);
    
    // the bottom should be no more than 1
    bottomLeft.y = Math.min(bottomLeft.y, 1);
    bottomRight.y = Math.min(bottomRight.y, 1);
    
    topRight.x = Math.min(topRight.x, 1);
    bottomRight.x = Math.min(bottomRight.x, 1);
    
    topLeft.x = Math.max(topLeft.x, 0);
    bottomLeft.x = Math.max(bottomLeft.x, 0);
  }
  
  public JSONObject serialize() throws JSONException {
    // The fractional flag is not written, and fromJSON leaves it at false, so it does not survive
    // a JSON round trip.
    JSONObject obj = new JSONObject();
    obj.put("topLeft", topLeft.serialize());
    obj.put("topRight", topRight.serialize());
    obj.put("bottomLeft", bottomLeft.serialize());
    obj.put("bottomRight", bottomRight.serialize());
    return obj;
  }
  
  public static CropBounds fromJSON(JSONObject o) throws JSONException {
    CropBounds ret = new CropBounds();
    ret.topLeft = CropPoint.fromJSON(o.getJSONObject("topLeft"));
    ret.topRight = CropPoint.fromJSON(o.getJSONObject("topRight"));
    ret.bottomLeft = CropPoint.fromJSON(o.getJSONObject("bottomLeft"));
    ret.bottomRight = CropPoint.fromJSON(o.getJSONObject("bottomRight"));
    return ret; 
  }
  
  public CropBounds() {
  }
  
  /**
   * Adds the rectangle's left and top offset without scaling, so the corners must already be
   * absolute image pixels. Example: topLeft (200, 150) with rect left 40 and top 100 becomes (240,
   * 250).
   */
  public CropBounds alignToRect(Rect rect) {
    CropBounds ret = new CropBounds();
    ret.topLeft = new CropPoint(rect.left + topLeft.x, rect.top + topLeft.y);
    ret.topRight = new CropPoint(rect.left + topRight.x, rect.top + topRight.y);
    ret.bottomLeft = new CropPoint(rect.left + bottomLeft.x, rect.top + bottomLeft.y);
    ret.bottomRight = new CropPoint(rect.left + bottomRight.x, rect.top + bottomRight.y);
    return ret;
  }
  
  /**
   * Mutable drawing settings. Each with* method changes a copy made by the copy constructor and
   * leaves the receiver as it was.
   */
  public static class CropBoundsDrawOptions {
    public int backgroundColor = Color.BLACK;
    public double backgroundOpacity = 1.0;
    
    public boolean drawGrid = true;
    public int gridColor;
    
    public boolean drawBorder = true;
    public int borderColor;
    public int borderWidth = 5;
    
    public boolean drawDots = true;
    public int dotColor;

    /**
     * Grid, border and dot colours all start as gridColor; background defaults to opaque black.
     */
    public CropBoundsDrawOptions(Context context, int gridColor) {
      this.gridColor = gridColor;
      this.borderColor = gridColor;
      this.dotColor = gridColor;
    }
    
    public CropBoundsDrawOptions(CropBoundsDrawOptions opts) {
      this.backgroundColor = opts.backgroundColor;
      this.backgroundOpacity = opts.backgroundOpacity;
      this.drawGrid = opts.drawGrid;
      this.gridColor = opts.gridColor;
      this.drawBorder = opts.drawBorder;
      this.borderColor = opts.borderColor;
      this.borderWidth = opts.borderWidth;
      this.drawDots = opts.drawDots;
      this.dotColor = opts.dotColor;
    } 
    
    public CropBoundsDrawOptions withoutDecoration() {
      CropBoundsDrawOptions opts = new CropBoundsDrawOptions(this);
      opts.drawGrid = false;
      opts.drawBorder = false;
      opts.drawDots = false; 
      return opts;
    }
    
    public CropBoundsDrawOptions withBorder(int width, int color) {
      CropBoundsDrawOptions opts = new CropBoundsDrawOptions(this);
      opts.drawBorder = true;
      opts.borderWidth = width;
      opts.borderColor = color;
      return opts;
    }
    
    public CropBoundsDrawOptions withBackground(int color, double opacity) {
      CropBoundsDrawOptions opts = new CropBoundsDrawOptions(this);
      opts.backgroundColor = color;
      opts.backgroundOpacity = opacity;
      return opts;
    }    
  }
  
  public void drawToCanvas(Canvas c, CropBoundsDrawOptions opts) {
    Rect dst = new Rect(0, 0, c.getWidth(), c.getHeight());
    drawToCanvas(c, opts, dst);
  }
  
  /**
   * Corners must already be in canvas coordinates. The area outside the quad is dimmed with four
   * fills, each lying between one edge of dst and the matching quad edge. Dots, border and grid
   * are then drawn on top, in that order.
   */
  public void drawToCanvas(Canvas c, CropBoundsDrawOptions opts, Rect dst) {
    Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    borderPaint.setColor(opts.borderColor);
    borderPaint.setStrokeWidth(opts.borderWidth);
    
    Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    gridPaint.setColor(opts.gridColor);
    
    Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    dotPaint.setColor(opts.dotColor);
    
    Paint disabledPaint = new Paint();
    disabledPaint.setColor(opts.backgroundColor);
    // setAlpha comes after setColor because setColor replaces alpha with the colour's own. An
    // opacity of 0.5 gives 255 * 0.5 = 127.5, truncated to alpha 127.
    disabledPaint.setAlpha((int)(255 * opts.backgroundOpacity));
    disabledPaint.setStyle(Paint.Style.FILL);
    
    {
      // Top fill: from the two top corners of dst to the quad's top edge.
      Path disabledPath = new Path();
      disabledPath.moveTo(dst.left, dst.top);
      disabledPath.lineTo(dst.right, dst.top);      
      disabledPath.lineTo(topRight.x, topRight.y);
      disabledPath.lineTo(topLeft.x, topLeft.y);      
      disabledPath.lineTo(dst.left, dst.top);
      disabledPath.close();    
      c.drawPath(disabledPath, disabledPaint);
    }
    
    {
      Path disabledPath = new Path();
      disabledPath.moveTo(dst.left, dst.top);
      disabledPath.lineTo(topLeft.x, topLeft.y);
      disabledPath.lineTo(bottomLeft.x, bottomLeft.y);
      disabledPath.lineTo(dst.left, dst.bottom);
      disabledPath.lineTo(dst.left, dst.top);
      disabledPath.close();
      c.drawPath(disabledPath, disabledPaint);
    }
    
    {
      Path disabledPath = new Path();
      disabledPath.moveTo(dst.left, dst.bottom);
      disabledPath.lineTo(bottomLeft.x, bottomLeft.y);
      disabledPath.lineTo(bottomRight.x, bottomRight.y);      
      disabledPath.lineTo(dst.right, dst.bottom);
      disabledPath.lineTo(dst.left, dst.bottom);
      disabledPath.close();      
      c.drawPath(disabledPath, disabledPaint);
    }
    
    {
      Path disabledPath = new Path();
      disabledPath.moveTo(dst.right, dst.top);
      disabledPath.lineTo(topRight.x, topRight.y);      
      disabledPath.lineTo(bottomRight.x, bottomRight.y);
      disabledPath.lineTo(dst.right, dst.bottom); 
      disabledPath.lineTo(dst.right, dst.top);
      disabledPath.close();     
      c.drawPath(disabledPath, disabledPaint);
    }
    
    if (opts.drawDots) {
      // The dot radius is a fixed 7 pixels, whatever the canvas scale.
      c.drawCircle(topLeft.x, topLeft.y, 7, dotPaint);
      c.drawCircle(topRight.x, topRight.y, 7, dotPaint);
      c.drawCircle(bottomLeft.x, bottomLeft.y, 7, dotPaint);
      c.drawCircle(bottomRight.x, bottomRight.y, 7, dotPaint);
    }
    
    if (opts.drawBorder) {
      c.drawLine(topLeft.x, topLeft.y, topRight.x, topRight.y, borderPaint);
      c.drawLine(topRight.x, topRight.y, bottomRight.x, bottomRight.y, borderPaint);
      c.drawLine(bottomRight.x, bottomRight.y, bottomLeft.x, bottomLeft.y, borderPaint);
      c.drawLine(topLeft.x, topLeft.y, bottomLeft.x, bottomLeft.y, borderPaint);
    }
    
    if (opts.drawGrid) {
      // The dashes are 5 pixels on and 5 off with a 2-pixel stroke.
      gridPaint.setStrokeWidth(2);
      gridPaint.setPathEffect(new DashPathEffect(new float[] {5, 5}, 0));
      
      int GRID_LINES = 4;
      for(int i = 0; i < GRID_LINES; i++) {
        // Gives fractions 0.2, 0.4, 0.6 and 0.8, so four lines each way split the quad into five
        // bands. Each line joins points at the same fraction along opposite edges, so the grid
        // follows a skewed quad. For example, topLeft.y 100 and bottomLeft.y 600 give horizLeftY
        // 200 at 0.2.
        float position = (float) (i+1) / (GRID_LINES+1);
        
        float horizLeftX = (topLeft.x + position * (bottomLeft.x - topLeft.x));
        float horizLeftY = (topLeft.y + position * (bottomLeft.y - topLeft.y));
        float horizRightX = (topRight.x + position * (bottomRight.x - topRight.x));
        float horizRightY = (topRight.y + position * (bottomRight.y - topRight.y));
        
        float vertTopX = (topLeft.x + position * (topRight.x - topLeft.x));
        float vertTopY = (topLeft.y + position * (topRight.y - topLeft.y));
        float vertBottomX = (bottomLeft.x + position * (bottomRight.x - bottomLeft.x));
        float vertBottomY = (bottomLeft.y + position * (bottomRight.y - bottomLeft.y));
        
        c.drawLine(vertTopX, vertTopY, vertBottomX, vertBottomY, gridPaint);
        c.drawLine(horizLeftX, horizLeftY, horizRightX, horizRightY, gridPaint);
      }
    }
  }
  
  @Override
  public String toString() {
    return "[CropBounds topLeft="+topLeft+" topRight="+topRight+" bottomRight="+bottomRight+" bottomLeft="+bottomLeft+"]";
  }
  
  // -------------------------------------------------------
  // Implement Parcelable
  // -------------------------------------------------------

  public CropBounds(Parcel in) {
    // Read order must match writeToParcel: the four corners, then the flag.
    topLeft = in.readParcelable(CropBounds.class.getClassLoader());
    topRight = in.readParcelable(CropBounds.class.getClassLoader());
    bottomLeft = in.readParcelable(CropBounds.class.getClassLoader());
    bottomRight = in.readParcelable(CropBounds.class.getClassLoader());
    
    // The flag is parcelled as a one-element boolean array, and readBooleanArray needs a
    // destination of the same length as what was written.
    boolean[] arr = new boolean[1];
    in.readBooleanArray(arr);
    fractional = arr[0];
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeParcelable(topLeft, 0);
    dest.writeParcelable(topRight, 0);
    dest.writeParcelable(bottomLeft, 0);
    dest.writeParcelable(bottomRight, 0);
    dest.writeBooleanArray(new boolean[] { fractional });
  }
  
  public static final Parcelable.Creator<CropBounds> CREATOR = new Parcelable.Creator<CropBounds>() {
    public CropBounds createFromParcel(Parcel in) {
      return new CropBounds(in);
    }

    public CropBounds[] newArray(int size) {
      return new CropBounds[size];
    }
  };
}
