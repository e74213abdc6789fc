package com.tordevio.sdk.util.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.tordevio.sdk.util.inject.InjectingApplication;

/**
 * Progress bar drawn in the application's tint colour.
 */
public class ColoredProgressBar extends ProgressBar {
  public ColoredProgressBar(Context context) {
    super(context);
    tint(this);
  }

  public ColoredProgressBar(Context context, AttributeSet attrs) {
    super(context, attrs);
    tint(this);
  }

  public ColoredProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    tint(this);
  }

  /**
   * Colours the bar's drawables with the tint of an InjectingApplication; other applications
   * keep the theme's colours.
   */
  public static void tint(ProgressBar bar) {
    if (bar.getContext().getApplicationContext() instanceof InjectingApplication) {
      int color = Color.parseColor(
          ((InjectingApplication) bar.getContext().getApplicationContext()).getTintColor());
      if (bar.getIndeterminateDrawable() != null) {
        bar.getIndeterminateDrawable().mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
      }
      if (bar.getProgressDrawable() != null) {
        bar.getProgressDrawable().mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
      }
    }
  }
}
