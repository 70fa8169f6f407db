/*
 * Draws a drawable resource over the input bitmap in place and returns the same bitmap. The
 * drawable can be tinted, faded and scaled about the bitmap's centre. cacheKey carries every
 * drawing parameter, so results with different settings are cached apart.
 */
package com.obledex.app.core.android.coil

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas

import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes

import coil.size.Size
import coil.transform.Transformation

import splitties.resources.drawable

import kotlin.math.roundToInt

class DrawableTransformation(
    @DrawableRes private val drawableResId: Int,
    @ColorInt private val tint: Int? = null,
    private val alpha: Float = 1f,
    private val scale: Float = 1f,
    private val context: Context
) : Transformation {

    override val cacheKey: String
        get() = "DrawableTransformation(drawable=$drawableResId,tint=$tint,alpha=$alpha,scale=$scale)"

    override suspend fun transform(input: Bitmap, size: Size): Bitmap {
        val width = input.width
        val height = input.height

        // The drawable is copied only when tint or alpha will change it; otherwise it is drawn as
        // loaded from resources.
        val mutableDrawable = if (tint == null && alpha == 1f) {
            context.drawable(drawableResId)
        } else {
            context.drawable(drawableResId)?.copy(context.resources)?.also {
                if (tint != null) {
                    it.setTint(tint)
                }

                // Alpha maps 0..1 onto 0..255: for example, 0.5 gives 127.5, which rounds to 128.
                it.alpha = (alpha * 255f).roundToInt()
            }
        }

        return if (mutableDrawable != null) {
            Canvas(input).apply {
                if (scale != 1f) {
                    // Scaling is about the centre: with scale 0.5 on a 200x100 bitmap, the
                    // drawable lands in x 50..150 and y 25..75.
                    scale(scale, scale, width * 0.5f, height * 0.5f)
                }

                mutableDrawable.setBounds(0, 0, width, height)
                mutableDrawable.draw(this)
            }

            input
        } else {
            input
        }
    }
}
