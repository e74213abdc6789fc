package com.tordevio.app.picasso;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import com.squareup.picasso.Transformation;

/**
 * Draws an overlay image (for example a play button) centred on the loaded bitmap. The overlay is
 * scaled by the given factor, so thumbnails of different sizes get an overlay of matching size.
 */
public class CenterOverlayTransformation implements Transformation {

    private final int mOverlayRes;
    private final Context mContext;
    private final float mScale;

    public CenterOverlayTransformation(int overlayRes, Context context, float scale) {
        mOverlayRes = overlayRes;
        mContext = context;
        mScale = scale;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        Bitmap overlay = BitmapFactory.decodeResource(mContext.getResources(), mOverlayRes);
        // Canvas needs a mutable bitmap, so the overlay is drawn on a mutable ARGB_8888 copy.
        Bitmap result = source.copy(Bitmap.Config.ARGB_8888, true);
        // If the overlay cannot be decoded, the image is returned without it.
        if (overlay != null) {
            // createScaledBitmap rejects a size of 0. For example, a 40 px overlay at scale 0.01
            // gives 0, which is raised to 1.
            int width = Math.max(1, (int) (overlay.getWidth() * mScale));
            int height = Math.max(1, (int) (overlay.getHeight() * mScale));
            Bitmap scaled = Bitmap.createScaledBitmap(overlay, width, height, true);
            Canvas canvas = new Canvas(result);
            // An overlay larger than the image gets negative offsets and is clipped evenly on both
            // sides.
            canvas.drawBitmap(scaled, (result.getWidth() - width) / 2f,
                    (result.getHeight() - height) / 2f, null);
        }
        // Picasso requires the source to be recycled when a different bitmap is returned.
        source.recycle();
        return result;
    }

    @Override
    public String key() {
        // The resource and the scale are part of the key, so results of different overlays or
        // sizes are cached apart.
        return "centerOverlay(" + mOverlayRes + "," + mScale + ")";
    }
}
