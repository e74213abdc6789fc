/*
 * Fills a load detail view's sticker container with one inflated row per non-null sticker, each
 * showing the sticker's label and an icon that Picasso fetches asynchronously for the screen's
 * density and tints once loaded. When the load or its sticker list is null or empty, the container
 * is hidden instead. Existing rows are removed before new ones are added, so repeated calls on the
 * same view replace the rows rather than duplicate them.
 */
package com.tordevio.app.loads;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordevio.app.R;
import com.tordevio.sdk.loads.Load;
import com.tordevio.sdk.loads.Sticker;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class StickerHandler {
  private static final String LOG_TAG = StickerHandler.class.getCanonicalName();

  public static void handleStickers(final Activity activity, Load load, View loadsDetailView) {
    ViewGroup stickerContainer = (ViewGroup) loadsDetailView.findViewById(R.id.sticker_container);
    if (load != null && load.getStickers() != null && load.getStickers().size() > 0) {
      final LayoutInflater vi = LayoutInflater.from(activity);
      final float density = loadsDetailView.getResources().getDisplayMetrics().density;
      // densityDpi is the screen's dots-per-inch value, passed to forDensity to choose which icon
      // URL to request.
      final int dpi = loadsDetailView.getResources().getDisplayMetrics().densityDpi;

      stickerContainer.setVisibility(View.VISIBLE);
      stickerContainer.removeAllViews();
      for (final Sticker sticker : load.getStickers()) {
        if (sticker == null)
          continue;
        // Passing false for attachToRoot applies the container's layout params without adding the
        // row; the row is added only after it is filled.
        final ViewGroup stickerRow = (ViewGroup) vi.inflate(R.layout.list_item_sticker, stickerContainer, false);

        // label
        TextView nameTextView = (TextView) stickerRow.findViewById(R.id.sticker_label);
        nameTextView.setText(sticker.getLabel());

        // icon & color
        final ImageView img = (ImageView) stickerRow.findViewById(R.id.sticker_image);
        // When a sticker has no icon, iconUrl stays null and Picasso shows the placeholder image.
        String iconUrl = null;
        if (sticker.getIcon() != null)
          iconUrl = sticker.getIcon().forDensity(dpi);

        final Resources res = activity.getResources();
        Picasso.with(activity).load(iconUrl).placeholder(R.drawable.ic_help_outline).error(R.drawable.ic_help_outline).into(img, new Callback() {

          @Override
          public void onSuccess() {
            // The tint is set only after a successful load, so the placeholder and error images
            // keep their own colours; Color.parseColor throws on a colour string it cannot parse.
            if (sticker.getColor() != null)
              img.setColorFilter(Color.parseColor(sticker.getColor()));
            else
              img.setColorFilter(res.getColor(R.color.black));
          }

          @Override
          public void onError() {
            // On failure the error image stays in place and only an info-level log line is
            // written.
            Log.i(LOG_TAG, "Error loading sticker image for: " + sticker.getLabel());
          }
        });

        stickerContainer.addView(stickerRow);
      }
    } else {
      stickerContainer.setVisibility(View.GONE);
    }

  }
}
