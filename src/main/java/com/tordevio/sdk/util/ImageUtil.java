package com.tordevio.sdk.util;

/**
 * Image URL helpers.
 */
public final class ImageUtil {

    private ImageUtil() {
    }

    /**
     * Points an image URL naming the "mdpi" density bucket at the bucket of the given display
     * density (1.0 mdpi, 1.5 hdpi, 2 xhdpi, 3 xxhdpi, 4 xxxhdpi). Other URLs are returned as they
     * are.
     */
    public static String convertImageUrl(float density, String url) {
        if (url == null) {
            return null;
        }
        String bucket;
        if (density <= 1.0f) {
            bucket = "mdpi";
        } else if (density <= 1.5f) {
            bucket = "hdpi";
        } else if (density <= 2.0f) {
            bucket = "xhdpi";
        } else if (density <= 3.0f) {
            bucket = "xxhdpi";
        } else {
            bucket = "xxxhdpi";
        }
        // Every occurrence of "mdpi" is replaced, wherever it appears in the URL. The bounds are
        // upper limits, so 2.5 maps to xxhdpi.
        return url.replace("mdpi", bucket);
    }
}
