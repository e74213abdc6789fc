package com.tordevio.app.scanning.camera

import android.graphics.Point
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.params.StreamConfigurationMap
import android.media.ExifInterface
import android.util.Size
import android.view.Display
import kotlin.math.max
import kotlin.math.min

/** Longest and shortest side a preview stream may have: 1080p, the limit camera2 guarantees */
private const val PREVIEW_LONG_SIDE = 1920
private const val PREVIEW_SHORT_SIDE = 1080

/**
 * Returns the largest output size of [targetClass] (or of [format] when given) that fits both the
 * display and 1080p, comparing long and short sides so the orientation does not matter.
 */
fun <T> getPreviewOutputSize(
        display: Display,
        characteristics: CameraCharacteristics,
        targetClass: Class<T>,
        format: Int? = null
): Size {
    val screen = Point()
    display.getRealSize(screen)
    // The display's sides capped at 1080p: a 2400x1080 screen gives 1920 and 1080, a 1280x720
    // screen gives 1280 and 720.
    val longLimit = min(max(screen.x, screen.y), PREVIEW_LONG_SIDE)
    val shortLimit = min(min(screen.x, screen.y), PREVIEW_SHORT_SIDE)

    val config: StreamConfigurationMap = characteristics.get(
            CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)!!
    val sizes = if (format == null) config.getOutputSizes(targetClass) else config.getOutputSizes(format)

    // Sorted by area so the first match is the largest. first throws NoSuchElementException when
    // no size fits both limits.
    return sizes.sortedByDescending { it.width * it.height }
            .first { max(it.width, it.height) <= longLimit && min(it.width, it.height) <= shortLimit }
}

/** Maps a clockwise rotation in degrees, and whether the image is mirrored, to an EXIF orientation */
fun computeExifOrientation(rotationDegrees: Int, mirrored: Boolean): Int = when {
    rotationDegrees == 0 && !mirrored -> ExifInterface.ORIENTATION_NORMAL
    rotationDegrees == 0 && mirrored -> ExifInterface.ORIENTATION_FLIP_HORIZONTAL
    rotationDegrees == 90 && !mirrored -> ExifInterface.ORIENTATION_ROTATE_90
    // A mirrored 90° rotation is the EXIF transpose; a mirrored 180° rotation equals a vertical
    // flip.
    rotationDegrees == 90 && mirrored -> ExifInterface.ORIENTATION_TRANSPOSE
    rotationDegrees == 180 && !mirrored -> ExifInterface.ORIENTATION_ROTATE_180
    rotationDegrees == 180 && mirrored -> ExifInterface.ORIENTATION_FLIP_VERTICAL
    rotationDegrees == 270 && !mirrored -> ExifInterface.ORIENTATION_ROTATE_270
    rotationDegrees == 270 && mirrored -> ExifInterface.ORIENTATION_TRANSVERSE
    else -> ExifInterface.ORIENTATION_UNDEFINED
}
