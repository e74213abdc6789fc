package com.tordevio.sdk.scanning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The native autocrop and image-score libraries, loaded by CropManager and ImageManager. All
 * tests that load them belong in this class, so they share one sandbox (one class loader).
 */
@RunWith(RobolectricTestRunner.class)
public class NativeScanningTest {

    @Test
    public void findsCornersOfLightPageOnDarkBackgroundAndScoresIt() {
        int width = 640, height = 480;
        // top-left, top-right, bottom-right, bottom-left of a slightly skewed page
        int[] page = {130, 60, 500, 85, 480, 430, 110, 400};
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                boolean inside = true;
                for (int i = 0; i < 8; i += 2) {
                    int x1 = page[i], y1 = page[i + 1], x2 = page[(i + 2) % 8], y2 = page[(i + 3) % 8];
                    inside &= (x2 - x1) * (y - y1) - (y2 - y1) * (x - x1) >= 0;
                }
                // Dark lines of "text" every 12 rows on the page.
                int grey = !inside ? 40 : (y % 12 < 3 && x % 50 < 40) ? 60 : 225;
                pixels[y * width + x] = 0xff000000 | grey << 16 | grey << 8 | grey;
            }
        }
        Bitmap picture = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);

        int[] corners = new int[8];
        assertTrue(new CropManager(new Rect(0, 0, width, height)).findCropCorners(width, height, picture, corners));
        for (int i = 0; i < 8; i++) {
            assertEquals(page[i], corners[i], 6);
        }

        ImageManager imageManager = new ImageManager();
        float score = imageManager.scoreImageQuality(picture);
        Bitmap blank = Bitmap.createBitmap(new int[width * height], width, height, Bitmap.Config.ARGB_8888);
        assertTrue(score > 0.6f && score <= 1f);
        assertTrue(imageManager.scoreImageQuality(blank) < 0.3f);
    }
}
