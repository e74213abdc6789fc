// Stand-in for the HERE SDK (com.here.android.mpa), which the Maven registry does not serve.
// A marker image held as a bitmap.
package com.here.android.mpa.common;

import android.graphics.Bitmap;

public class Image {
    public enum Type {
        IMAGE, SVG
    }

    private Bitmap mBitmap;

    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    public long getWidth() {
        return mBitmap != null ? mBitmap.getWidth() : 0;
    }

    public long getHeight() {
        return mBitmap != null ? mBitmap.getHeight() : 0;
    }

    public Type getType() {
        return Type.IMAGE;
    }

    public Bitmap getBitmap(int width, int height) {
        return mBitmap != null ? Bitmap.createScaledBitmap(mBitmap, width, height, true) : null;
    }
}
