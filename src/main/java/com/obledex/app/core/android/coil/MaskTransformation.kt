/*
 * A Coil transformation that cuts an image to the shape of a drawable. It paints the mask,
 * stretched to the image size, into a new bitmap, and then draws the image over it so that only
 * the pixels under the mask's opaque parts remain.
 */
package com.obledex.app.core.android.coil

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import androidx.annotation.DrawableRes
import androidx.appcompat.content.res.AppCompatResources
import coil.size.Size
import coil.transform.Transformation

/**
 * Keeps only the pixels of the input that lie under the mask drawable, stretched over the whole image.
 */
class MaskTransformation(
    @DrawableRes
    private val maskId: Int,
    private val context: Context
) : Transformation {

    /**
     * Coil caches results by this key, so transformations with the same mask id share cached
     * output.
     */
    override val cacheKey: String = "MaskTransformation(maskId=$maskId)"

    override suspend fun transform(input: Bitmap, size: Size): Bitmap {
        // mutate() keeps setBounds from changing state shared with other users of the drawable; a
        // missing drawable returns the input unchanged.
        val mask = AppCompatResources.getDrawable(context, maskId)?.mutate() ?: return input
        // ARGB_8888 gives the area outside the mask room to be transparent.
        val output = Bitmap.createBitmap(input.width, input.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(output)
        mask.setBounds(0, 0, input.width, input.height)
        mask.draw(canvas)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG).apply {
            // SRC_IN keeps image pixels only where the destination, here the mask, has alpha, and
            // scales them by that alpha.
            xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        }
        canvas.drawBitmap(input, 0f, 0f, paint)
        return output
    }
}
