// libautocrop: native side of com.tordevio.sdk.scanning.CropManager.findCropCorners. Finds the
// four corners of a document page (light paper on a darker background) in a bitmap.
#include <jni.h>
#include <opencv2/imgproc.hpp>
#include <vector>

#include "bitmap.h"

// The page must cover at least this share of the picture to count as found.
static const double MIN_PAGE_AREA = 0.1;

// Fills corners with x,y pairs in the order top-left, top-right, bottom-right, bottom-left,
// scaled to width x height, and returns true when a four-cornered page was found.
extern "C" JNIEXPORT jboolean JNICALL
Java_com_tordevio_sdk_scanning_CropManager_findCropCorners(JNIEnv *env, jobject, jint width, jint height,
                                                           jobject bitmap, jintArray corners) {
    cv::Mat gray;
    if (!readGrayBitmap(env, bitmap, gray) || env->GetArrayLength(corners) < 8) {
        return JNI_FALSE;
    }

    // Otsu's threshold splits the light page from the background; closing fills the page's text.
    cv::Mat mask;
    cv::GaussianBlur(gray, gray, cv::Size(5, 5), 0);
    cv::threshold(gray, mask, 0, 255, cv::THRESH_BINARY | cv::THRESH_OTSU);
    cv::morphologyEx(mask, mask, cv::MORPH_CLOSE, cv::getStructuringElement(cv::MORPH_RECT, cv::Size(9, 9)));

    std::vector<std::vector<cv::Point> > contours;
    cv::findContours(mask, contours, cv::RETR_EXTERNAL, cv::CHAIN_APPROX_SIMPLE);
    int page = -1;
    double pageArea = MIN_PAGE_AREA * gray.cols * gray.rows;
    for (size_t i = 0; i < contours.size(); i++) {
        double area = cv::contourArea(contours[i]);
        if (area >= pageArea) {
            page = (int) i;
            pageArea = area;
        }
    }
    if (page < 0) {
        return JNI_FALSE;
    }

    // Simplifies the page's outline, more coarsely each round, until four corners remain.
    std::vector<cv::Point> hull, quad;
    cv::convexHull(contours[page], hull);
    double perimeter = cv::arcLength(hull, true);
    for (int step = 1; step <= 10 && quad.size() != 4; step++) {
        cv::approxPolyDP(hull, quad, 0.01 * step * perimeter, true);
    }
    if (quad.size() != 4) {
        return JNI_FALSE;
    }

    // Top-left has the smallest x+y, bottom-right the largest; top-right the largest x-y,
    // bottom-left the smallest.
    cv::Point topLeft = quad[0], topRight = quad[0], bottomRight = quad[0], bottomLeft = quad[0];
    for (size_t i = 1; i < 4; i++) {
        cv::Point p = quad[i];
        if (p.x + p.y < topLeft.x + topLeft.y) topLeft = p;
        if (p.x + p.y > bottomRight.x + bottomRight.y) bottomRight = p;
        if (p.x - p.y > topRight.x - topRight.y) topRight = p;
        if (p.x - p.y < bottomLeft.x - bottomLeft.y) bottomLeft = p;
    }
    double sx = (double) width / gray.cols, sy = (double) height / gray.rows;
    jint result[8] = {
        (jint) (topLeft.x * sx), (jint) (topLeft.y * sy),
        (jint) (topRight.x * sx), (jint) (topRight.y * sy),
        (jint) (bottomRight.x * sx), (jint) (bottomRight.y * sy),
        (jint) (bottomLeft.x * sx), (jint) (bottomLeft.y * sy)
    };
    env->SetIntArrayRegion(corners, 0, 8, result);
    return JNI_TRUE;
}
