/*
 * Builds and shows themed AlertDialogs with an HTML message and a single OK button. The shorter
 * showAlert overloads fill in defaults: no title, cancellable, and a listener that dismisses the
 * dialog. They all funnel into the five-argument form, which gets the theme, message and title
 * from getBuilder.
 */
package com.tordevio.sdk.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

/**
 * Simple utility class to give a consistent look to AlertDialogs
 */
public class SimpleAlert {

    public static void showAlert(Context c, String message) {
        showAlert(c, null, message, new DismissOnClickListener());
    }

    public static void showAlert(Context c, String title, String message) {
        showAlert(c, title, message, new DismissOnClickListener());
    }

    public static void showAlert(Context c, String title, String message,
            boolean cancellable) {
        showAlert(c, title, message, cancellable, new DismissOnClickListener());
    }

    public static void showAlert(Context c, String title, String message,
            DialogInterface.OnClickListener onClickListener) {
        showAlert(c, title, message, true, onClickListener);
    }

    public static void showAlert(Context c, String title, String message,
            boolean cancellable, DialogInterface.OnClickListener onClickListener) {
        // The OK button uses the given listener, and the cancellable flag decides whether back or
        // an outside tap can close the dialog.
        AlertDialog d = getBuilder(c, title, message)
                .setPositiveButton("OK", onClickListener)
                .setCancelable(cancellable)
                .create();
        // The message TextView exists once show() has run, so it is looked up afterwards and given
        // LinkMovementMethod, which makes links in the HTML message respond to taps.
        d.show();
        ((TextView) d.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
    }

    public static AlertDialog.Builder getBuilder(Context c, String title, String message) {
          // Html.fromHtml parses the message, so tags such as bold or anchor tags are rendered
          // rather than shown as text.
          AlertDialog.Builder builder = new AlertDialog.Builder(c,
              android.R.style.Theme_Material_Light_Dialog_Alert)
            .setMessage(Html.fromHtml(message));
          // A null title leaves the dialog without a title area.
          if (title != null) {
              builder.setTitle(title);
          }
          return builder;
    }

    public static class DismissOnClickListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }

    }

}
