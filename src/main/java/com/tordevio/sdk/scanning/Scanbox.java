/*
 * A View that, once setShowsCropGuide(true) is called, draws a centered portrait crop guide: a
 * trapezoid with a grey border over a nearly opaque black background. The grid color comes from a
 * layout attribute and is handed to the CropBounds draw options.
 */
package com.tordevio.sdk.scanning;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class Scanbox extends View {
  /**
   * Constant true, so onDraw always takes the trapezoid branch.
   */
  private static final boolean mIsPortrait = true;

  protected boolean showsCropGuide;
  /**
   * Stays 0 when the view is built without attributes.
   */
  protected int mGridColor;

  public Scanbox(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initAttrs(attrs);
  }

  public Scanbox(Context context, AttributeSet attrs) {
    super(context, attrs);
    initAttrs(attrs);
  }

  /**
   * initAttrs is not called here, so mGridColor keeps its default 0.
   */
  public Scanbox(Context context) {
    super(context);
  }

  private void initAttrs(AttributeSet attrs) {
    if (attrs != null) {
      // The given default applies when the layout omits gridColor.
      mGridColor = attrs
          .getAttributeIntValue("http://schemas.android.com/apk/res-auto", "gridColor", 0xFFFFFF);
    }
  }

  @Override
  public void onDraw(Canvas canvas) {
    if (showsCropGuide) {
      int w = getWidth();
      int h = getHeight();

      double ratio = 1.294;
      int boxH, boxW;

      // The guide keeps a height-to-width ratio of 1.294 and fills 90% of the tighter dimension.
      // Example: 1000x1000 is wider than the ratio, so boxH=900 and boxW=695, which fits inside
      // the view.
      if ((float) h / w < ratio) {
        boxH = (int) (h * 0.9);
        boxW = (int) (boxH / ratio);
      } else {
        boxW = (int) (w * 0.9);
        boxH = (int) (boxW * ratio);
      }

      if (mIsPortrait) {
        int x0 = (w - boxW) / 2;
        int y0 = (h - boxH) / 2;

        // The top edge is pulled in by 4% of the view height on each side, so the guide is
        // narrower at the top. Example: a 1000x2000 view gives boxW=900, boxH=1164, x0=50, y0=418
        // and taper=80. Its corners are (130,418), (870,418), (950,1582) and (50,1582).
        int taper = (int) (h * 0.04);

        int[] points = {
            x0 + taper, y0,
            w - x0 - taper, y0,
            w - x0, h - y0,
            x0, h - y0
        };

        Log.d("DriveAxle Scanbox", "Drawing scanbox points: "
            + points[0] + ", " + points[1] + "  "
            + points[2] + ", " + points[3] + "  "
            + points[4] + ", " + points[5] + "  "
            + points[6] + ", " + points[7]);

        // The points are in view pixels and are passed with the view size. The result is converted
        // using the canvas size before drawing.
        CropBounds cb = CropBounds.fromIntArray(points, w, h);
            CropBounds.CropBoundsDrawOptions options = new CropBounds.CropBoundsDrawOptions(getContext(), mGridColor)
                .withoutDecoration()
                .withBorder(5, Color.rgb(150, 150, 150))
                .withBackground(Color.BLACK, 0.90);
            cb.convertFromFractionalToAbsolute(canvas.getWidth(),
                    canvas.getHeight()).
                    drawToCanvas(canvas, options);


      }
    }
  }

  public void setShowsCropGuide(boolean showsCropGuide) {
    // invalidate() schedules a redraw so the toggle shows up on screen.
    this.showsCropGuide = showsCropGuide;
    invalidate();
  }

}
