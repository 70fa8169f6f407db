/*
 * Paints a solid colour band from the top of the input bitmap down to a depth set by progress,
 * leaving the bottom fraction untouched. Returns the same bitmap it drew on.
 */
package com.obledex.app.core.android.coil

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint

import androidx.annotation.ColorInt

import coil.size.Size
import coil.transform.Transformation

@Suppress("NAME_SHADOWING")
class FillTransformation(
    private val progress: Float,
    @ColorInt
    private val color: Int
) : Transformation {

    /**
     * One Paint is reused for every call, so its colour and style are set again each time.
     */
    private val paint = Paint()

    override val cacheKey: String
        get() = "FillTransformation(progress=$progress,color=$color)"

    override suspend fun transform(input: Bitmap, size: Size): Bitmap {
        val width = input.width
        val height = input.height

        val canvas = Canvas(input)

        paint.color = color
        paint.style = Paint.Style.FILL

        // For example, progress 0.25 on a 200-pixel-high bitmap gives dstTop 150, so the top 150
        // rows are filled. Progress 1 gives 0, so nothing is filled.
        val dstTop = (1f - progress) * height
        canvas.drawRect(0f, 0f, width.toFloat(), dstTop, paint)

        return input
    }

    /**
     * Unlike cacheKey, this leaves out the colour.
     */
    override fun toString(): String {
        return "FillTransformation(progress=$progress)"
    }
}
