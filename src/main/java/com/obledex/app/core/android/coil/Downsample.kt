package com.obledex.app.core.android.coil

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint

import coil.decode.DecodeUtils
import coil.size.Dimension
import coil.size.Scale
import coil.size.Size
import coil.transform.Transformation

import kotlin.math.roundToInt

class Downsample(
  private val factor: Float
) : Transformation {

  override val cacheKey = "Downsample(factor=$factor)"

  private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
    isFilterBitmap = true
  }

  override suspend fun transform(input: Bitmap, size: Size): Bitmap {
    val dstWidth = (size.width as? Dimension.Pixels)?.px ?: input.width
    val dstHeight = (size.height as? Dimension.Pixels)?.px ?: input.height

    // FILL takes the larger per-axis ratio. For example, input 1000x500, target 400x200 and factor
    // 0.5 give multiplier 0.4 and output 500x250.
    val multiplier = DecodeUtils.computeSizeMultiplier(
      srcWidth = input.width,
      srcHeight = input.height,
      dstWidth = dstWidth,
      dstHeight = dstHeight,
      scale = Scale.FILL
    )

    val scaledWidth = (dstWidth / multiplier * factor).roundToInt()
    val scaledHeight = (dstHeight / multiplier * factor).roundToInt()

    // Create a new scaled bitmap while respecting the existing bitmap configuration.
    val outConfig = input.config ?: Bitmap.Config.ARGB_8888
    val output = Bitmap.createBitmap(scaledWidth, scaledHeight, outConfig)
    Canvas(output).drawBitmap(
      input,
      Matrix().apply {
        // The input is scaled by one factor for both axes to fill the output, and centred, so an
        // input of another aspect ratio is cropped rather than squashed.
        val scale = maxOf(scaledWidth.toFloat() / input.width, scaledHeight.toFloat() / input.height)
        setScale(scale, scale)
        postTranslate((scaledWidth - input.width * scale) / 2, (scaledHeight - input.height * scale) / 2)
      },
      paint
    )

    return output
  }
}
