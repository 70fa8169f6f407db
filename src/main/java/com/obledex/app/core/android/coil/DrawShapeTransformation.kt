/*
 * Paints a drawable resource onto the input bitmap in place, tinted with one colour and stretched
 * to the bitmap's full size, then returns that same bitmap to Coil.
 */
package com.obledex.app.core.android.coil

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect

import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes

import coil.size.Size
import coil.transform.Transformation

import splitties.resources.drawable

class DrawShapeTransformation(
    @DrawableRes
    private val shapeId: Int,
    @ColorInt
    private val color: Int,
    private val context: Context
) : Transformation {

    override val cacheKey: String
        get() = "DrawShapeTransformation(maskId=$shapeId,color=$color)"

    override suspend fun transform(input: Bitmap, size: Size): Bitmap {
        val mask = context.drawable(shapeId)

        // The tint is set on the copy, not on the drawable loaded from resources. If either the
        // drawable or its copy is null, the input comes back unchanged.
        val copy = mask?.copy(context.resources)

        if (copy != null) {
            copy.setTint(color)
            copy.bounds = Rect(0, 0, input.width, input.height)
            copy.draw(Canvas(input))
        }

        return input
    }
}
