/*
 * Renders a view's window into a new ARGB_8888 bitmap and reports it through a callback.
 * captureScreen uses PixelCopy on API 26 and later, and on older versions it draws the decor view
 * onto a Canvas. Exceptions thrown before either path returns become a null result. The PixelCopy
 * result arrives later on the view's handler, while the Canvas path calls back before returning.
 */
@file:JvmName("AndroidTakeScreenshotUseCaseKt")

package com.obledex.app.core.android.view

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Build
import android.view.PixelCopy
import android.view.View
import android.view.Window
import androidx.annotation.RequiresApi

/**
 * Calls listener exactly once: with null for a missing window, a failed pixel copy or a thrown exception (for example
 * createBitmap with a zero size), otherwise with the captured bitmap.
 */
internal fun captureScreen(
    view: View,
    window: Window?,
    listener: (bitmap: Bitmap?) -> Unit,
) {
    if (window == null) {
        listener(null)
        return
    }
    // view.width and view.height are read once here and passed to both paths, which size their
    // bitmaps from them.
    return runCatching {
        val width = view.width
        val height = view.height
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            captureScreen1(
                view = view,
                window = window,
                width = width,
                height = height,
                listener = listener,
            )
        } else {
            captureScreen2(
                view = view,
                window = window,
                width = width,
                height = height,
                listener = listener,
            )
        }
    }.onFailure {
        listener(null)
    }.getOrDefault(Unit)
}

@SuppressLint("ObsoleteSdkInt")
@RequiresApi(Build.VERSION_CODES.O)
private fun captureScreen1(
    view: View,
    window: Window,
    width: Int,
    height: Int,
    listener: (bitmap: Bitmap?) -> Unit,
) {
    val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)

    val location = IntArray(
        size = 2,
    )
    // PixelCopy takes a rectangle in window coordinates, so the source is the view's window
    // position plus its size; a root view at (0, 0) sized 1080 by 2400 covers the whole window.
    view.getLocationInWindow(location)

    PixelCopy.request(
        window,
        Rect(
            /* _left = */ location[0],
            /* _top = */ location[1],
            /* _right = */ location[0] + view.width,
            /* _bottom = */ location[1] + view.height,
        ),
        bitmap,
        { copyResult ->
            listener(if (copyResult == PixelCopy.SUCCESS) bitmap else null)
        },
        /* listenerHandler = */ view.handler,
    )
}

@SuppressLint("ObsoleteSdkInt")
private fun captureScreen2(
    view: View,
    window: Window,
    width: Int,
    height: Int,
    listener: (bitmap: Bitmap?) -> Unit,
) {
    // This is called only with view.width as width, so the ratio is 1 and the decor view is drawn
    // at full size.
    val ratio = width.toFloat() / view.width.toFloat()
    val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    canvas.scale(ratio, ratio)
    window.decorView.draw(canvas)
    listener(bitmap)
}
