package com.obledex.app.core.utils

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.DrawableWrapper
import android.text.SpannableStringBuilder
import android.text.style.ImageSpan
import androidx.core.text.inSpans
import coil.ImageLoader
import coil.request.ImageRequest
import coil.size.Size
import coil.size.pxOrElse

/**
 * Appends an image span of size (pixels) that shows data once imageLoader has loaded it; start
 * and complete are called when loading starts and ends, so that the text's view can redraw.
 */
fun SpannableStringBuilder.appendImage(
    imageLoader: ImageLoader,
    context: Context,
    data: Any?,
    size: Size,
    start: () -> Unit = {},
    complete: () -> Unit = {},
    builder: ImageRequest.Builder.() -> Unit = {},
): SpannableStringBuilder {
    val width = size.width.pxOrElse { 0 }
    val height = size.height.pxOrElse { 0 }
    val holder = object : DrawableWrapper(ColorDrawable(Color.TRANSPARENT)) {}.apply { setBounds(0, 0, width, height) }
    inSpans(ImageSpan(holder)) { append(" ") }
    imageLoader.enqueue(
        ImageRequest.Builder(context)
            .data(data)
            .size(size)
            .apply(builder)
            .target(
                onStart = { start() },
                onError = { complete() },
                onSuccess = { drawable ->
                    holder.drawable = drawable.apply { setBounds(0, 0, width, height) }
                    complete()
                },
            )
            .build()
    )
    return this
}
