// Reads an android.graphics.Bitmap into an OpenCV grey image through JNI calls on the Java object
// (getWidth, getHeight, getPixels), shared by the autocrop and image-score libraries.
#ifndef TORDEVIO_BITMAP_H
#define TORDEVIO_BITMAP_H

#include <jni.h>
#include <opencv2/core.hpp>

// Fills gray with the bitmap's luminance (one byte per pixel). Returns false for an empty bitmap
// or when a Java exception is pending.
static bool readGrayBitmap(JNIEnv *env, jobject bitmap, cv::Mat &gray) {
    jclass bitmapClass = env->GetObjectClass(bitmap);
    jint width = env->CallIntMethod(bitmap, env->GetMethodID(bitmapClass, "getWidth", "()I"));
    jint height = env->CallIntMethod(bitmap, env->GetMethodID(bitmapClass, "getHeight", "()I"));
    if (env->ExceptionCheck() || width <= 0 || height <= 0) {
        return false;
    }
    jintArray pixels = env->NewIntArray(width * height);
    if (pixels == NULL) {
        return false;
    }
    env->CallVoidMethod(bitmap, env->GetMethodID(bitmapClass, "getPixels", "([IIIIIII)V"),
                        pixels, 0, width, 0, 0, width, height);
    if (env->ExceptionCheck()) {
        return false;
    }
    jint *argb = env->GetIntArrayElements(pixels, NULL);
    gray.create(height, width, CV_8UC1);
    for (jint i = 0; i < width * height; i++) {
        unsigned int p = (unsigned int) argb[i];
        // ITU-R BT.601 weights, in 1/256 steps.
        gray.data[i] = (unsigned char) ((((p >> 16) & 0xff) * 77 + ((p >> 8) & 0xff) * 150 + (p & 0xff) * 29) >> 8);
    }
    env->ReleaseIntArrayElements(pixels, argb, JNI_ABORT);
    env->DeleteLocalRef(pixels);
    return true;
}

#endif
