/*
 * A Coil transformation that resizes a decoded bitmap to fill the requested size without exceeding
 * the source's pixel dimensions. It draws the image through a matrix from computeMatrix, built
 * from the aspect ratio and the split. transform computes the output size, allocates the bitmap
 * and draws once. equals, hashCode and cacheKey let Coil tell configurations apart.
 */
package com.obledex.app.game.gamecardv2.ui

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint

import coil.decode.DecodeUtils
import coil.size.Dimension
import coil.size.Scale
import coil.size.Size
import coil.transform.Transformation

import com.obledex.app.core.logging.Marker
import com.obledex.app.core.logging.EloLogger

import kotlin.math.max
import kotlin.math.roundToInt

internal class GameCardCropTransformation(
    private val aspectRatio: Float,
    private val scaleFactor: Float = 1f,
    private val split: Float = 0f,
    private val header: Boolean = false,
    private val marker: Marker? = null,
) : Transformation {

    private val logger = EloLogger()

    override val cacheKey: String =
        "GameCardCrop(aspectRatio=$aspectRatio,scale=$scaleFactor=$scaleFactor,split=$split,header=$header,version=$serialVersionUID)"

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        isFilterBitmap = true
    }

    override suspend fun transform(input: Bitmap, size: Size): Bitmap {
        // An undefined target dimension falls back to the input's own size.
        val widthPx = (size.width as? Dimension.Pixels)?.px ?: input.width
        val heightPx = (size.height as? Dimension.Pixels)?.px ?: input.height

        // With Scale.FILL, Coil returns the larger of the width and height ratios. Dividing the
        // target by it gives the input-space area that covers the target. Example: a 1000x500
        // input and a 200x200 target give a multiplier of 0.4, which becomes 500x500 at
        // scaleFactor 1.
        val multiplier = DecodeUtils.computeSizeMultiplier(
            input.width,
            input.height,
            widthPx,
            heightPx,
            Scale.FILL
        )

        val outputWidthUpscale = (widthPx / multiplier * scaleFactor).roundToInt()
        val outputHeightUpscale = (heightPx / multiplier * scaleFactor).roundToInt()

        // Don't upsale, if existing image data is not that high
        val inputWidth = input.width
        val inputHeight = input.height
        val outputWidth: Int
        val outputHeight: Int
        // Width is clamped first, then height, each time keeping the unclamped aspect ratio and at
        // least 1 pixel. Example: at scaleFactor 3 the 1000x500 input asks for 1500x1500; the
        // width clamp gives 1000x1000, then the height clamp gives 500x500.
        if (outputWidthUpscale <= inputWidth) {
            outputWidth = outputWidthUpscale
            outputHeight = outputHeightUpscale
        } else {
            outputWidth = inputWidth
            val scale = outputWidthUpscale.toFloat() / outputHeightUpscale
            outputHeight = max(1, (outputWidth / scale).roundToInt())
        }
        val fixedOutputWidth: Int
        val fixedOutputHeight: Int
        if (outputHeight <= inputHeight) {
            fixedOutputWidth = outputWidth
            fixedOutputHeight = outputHeight
        } else {
            fixedOutputHeight = inputHeight
            val scale = outputHeightUpscale.toFloat() / outputWidthUpscale
            fixedOutputWidth = max(1, (fixedOutputHeight / scale).roundToInt())
        }

        marker?.let { logMarker ->
            logger.debug(marker = logMarker) { "transform: input=${input.width}x${input.height}, size=$size -> out=${outputWidthUpscale}x$outputHeightUpscale; dst=${fixedOutputWidth}x$fixedOutputHeight" }
        }

        val outputBitmap = Bitmap.createBitmap(
            fixedOutputWidth,
            fixedOutputHeight,
            input.config ?: Bitmap.Config.ARGB_8888
        )

        // Header cards ignore the configured split and always pass 0.
        val split = if (header) 0f else split

        val canvas = Canvas(outputBitmap)
        val outputMatrix = computeMatrix(
            aspectRatio,
            inputWidth,
            inputHeight,
            fixedOutputWidth,
            fixedOutputHeight,
            split,
            Matrix()
        )

        // The filtering paint is used only when a scale factor is set; at a factor of 1 the bitmap
        // is drawn with no paint.
        val outputPaint = if (scaleFactor == 1f) null else paint
        canvas.drawBitmap(input, outputMatrix, outputPaint)
        return outputBitmap
    }

    /**
     * The marker is not compared, so two transformations that differ only in logging marker are
     * equal; hashCode uses the same four fields.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as GameCardCropTransformation

        if (aspectRatio != other.aspectRatio) return false
        if (split != other.split) return false
        if (scaleFactor != other.scaleFactor) return false
        return header == other.header
    }

    override fun hashCode(): Int {
        var result = aspectRatio.hashCode()
        result = 31 * result + split.hashCode()
        result = 31 * result + scaleFactor.hashCode()
        result = 31 * result + header.hashCode()
        return result
    }

    companion object {
        private const val serialVersionUID: Long = 17L // change to invalidate all cached game cards
    }
}
