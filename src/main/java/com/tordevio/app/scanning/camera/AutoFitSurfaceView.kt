package com.tordevio.app.scanning.camera

import android.content.Context
import android.util.AttributeSet
import android.view.SurfaceView

/**
 * Camera preview surface of the capture screen. CaptureSurfaceCallback gives it the preview's
 * aspect ratio through its layout params once the preview size is known.
 */
class AutoFitSurfaceView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0
) : SurfaceView(context, attrs, defStyle)
