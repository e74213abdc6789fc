// libimage-score: native side of com.tordevio.sdk.scanning.ImageManager.scoreImageQuality and
// scoreImageQualityFromPath. Scores how readable a photo of a document is, from 0 (unusable) to
// 1 (sharp and well exposed): the scale of the server's min_good_quality and max_bad_quality.
#include <jni.h>
#include <cmath>
#include <opencv2/imgproc.hpp>

#include "bitmap.h"

// Larger pictures are scaled down to this width first, so the score does not depend on size.
static const int WORK_WIDTH = 800;
// Laplacian variance at which sharpness reaches 1 - 1/e (about 0.63); 100 is the usual focus
// threshold for that measure.
static const double SHARPNESS_SCALE = 100.0;

// Sharpness (variance of the Laplacian, low for blurred or shaken pictures) times the share of
// pixels that are neither black nor blown out. NaN when there is no picture.
static float scoreGray(cv::Mat &gray) {
    if (gray.empty()) {
        return NAN;
    }
    if (gray.cols > WORK_WIDTH) {
        cv::resize(gray, gray, cv::Size(WORK_WIDTH, (int) std::lround((double) gray.rows * WORK_WIDTH / gray.cols)),
                   0, 0, cv::INTER_AREA);
    }
    cv::Mat laplacian;
    cv::Laplacian(gray, laplacian, CV_64F);
    cv::Scalar mean, stddev;
    cv::meanStdDev(laplacian, mean, stddev);
    double sharpness = 1.0 - std::exp(-stddev[0] * stddev[0] / SHARPNESS_SCALE);
    double clipped = cv::countNonZero(gray <= 5) + cv::countNonZero(gray >= 250);
    double exposure = 1.0 - clipped / (double) gray.total();
    return (float) (sharpness * exposure);
}

static jfloat scoreBitmap(JNIEnv *env, jobject bitmap) {
    cv::Mat gray;
    if (bitmap == NULL || !readGrayBitmap(env, bitmap, gray)) {
        return NAN;
    }
    return scoreGray(gray);
}

extern "C" JNIEXPORT jfloat JNICALL
Java_com_tordevio_sdk_scanning_ImageManager_scoreImageQuality(JNIEnv *env, jobject, jobject bitmap) {
    return scoreBitmap(env, bitmap);
}

// Decodes the file with BitmapFactory.decodeFile; NaN when it cannot be read.
extern "C" JNIEXPORT jfloat JNICALL
Java_com_tordevio_sdk_scanning_ImageManager_scoreImageQualityFromPath(JNIEnv *env, jobject, jstring path) {
    jclass factory = env->FindClass("android/graphics/BitmapFactory");
    jmethodID decodeFile = env->GetStaticMethodID(factory, "decodeFile",
                                                  "(Ljava/lang/String;)Landroid/graphics/Bitmap;");
    jobject bitmap = env->CallStaticObjectMethod(factory, decodeFile, path);
    if (env->ExceptionCheck()) {
        return NAN;
    }
    return scoreBitmap(env, bitmap);
}
