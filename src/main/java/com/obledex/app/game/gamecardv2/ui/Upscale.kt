/*
 * Coil transformation that derives a destination size from the requested size times scale, falling
 * back to the bitmap's own side when the request doesn't give that side in pixels.
 */
package com.obledex.app.game.gamecardv2.ui

import android.graphics.Bitmap
import coil.size.Dimension
import coil.size.Size
import coil.transform.Transformation
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Logger

/**
 * Computes the scaled target size and logs it; the input bitmap is returned unchanged.
 */
private class Upscale(
    private val scale: Float
) : Transformation {

    private val logger = EloLogger()

    /**
     * Putting scale in the key keeps cached results for different scales apart.
     */
    override val cacheKey: String = "Upscale($scale)"

    override suspend fun transform(input: Bitmap, size: Size): Bitmap {
        // Int times Float gives a Float: a requested width of 200 px with scale 1.5 gives 300.0,
        // and an undefined width on a 120 px bitmap gives 180.0.
        val dstWidth = size.width.let { if (it is Dimension.Pixels) it.px else input.width } * scale
        val dstHeight = size.height.let { if (it is Dimension.Pixels) it.px else input.height } * scale

        logger.debug { "transform: input=${input.width}x${input.height} -> ${dstWidth}x${dstHeight}" }

        return if (dstWidth > input.width || input.height < dstHeight) {
            input
        } else {
            input
        }
    }
}
