package com.tordevio.sdk.util.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.ProgressBar;

/**
 * Progress dialog whose progress bar is drawn in the application's tint colour.
 */
public class ColoredProgressDialog extends ProgressDialog {
  public ColoredProgressDialog(Context context) {
    super(context);
  }

  public static ColoredProgressDialog show(Context context, CharSequence title,
      CharSequence message, boolean indeterminate, boolean cancelable) {
    ColoredProgressDialog dialog = new ColoredProgressDialog(context);
    dialog.setTitle(title);
    dialog.setMessage(message);
    dialog.setIndeterminate(indeterminate);
    dialog.setCancelable(cancelable);
    dialog.show();
    return dialog;
  }

  @Override
  public void onStart() {
    super.onStart();
    ProgressBar bar = (ProgressBar) findViewById(android.R.id.progress);
    if (bar != null) {
      ColoredProgressBar.tint(bar);
    }
  }
}
