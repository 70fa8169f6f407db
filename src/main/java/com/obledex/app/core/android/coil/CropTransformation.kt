/*
 * A Coil transformation that crops and scales a bitmap to fit the requested size, limited to the
 * input's own pixel count. It works out a target size from Coil's fill multiplier and scaleFactor,
 * shrinks that target to fit inside the input while keeping its aspect ratio, then lets cropType
 * build the matrix that maps input onto output.
 */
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

import com.obledex.app.core.drawable.CropType
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Marker

import kotlin.math.roundToInt

public class CropTransformation(
  private val cropType: CropType?,
  private val scaleFactor: Float = 1.0f,
  private val marker: Marker? = null,
) : Transformation {

  /**
   * Shared presets with a scaleFactor of 1, no marker.
   */
  companion object {
    /**
     * Part of cacheKey, so raising it makes results cached under an earlier value miss.
     */
    private const val serialVersionUID = 15L
    val TOP_CENTER = CropTransformation(CropType.TOP_CENTER);
    val CENTER = CropTransformation(CropType.CENTER);
    val CENTER_CROP = CropTransformation(CropType.CENTER_CROP);
  }

  private val logger = EloLogger()

  /**
   * Bitmap filtering is used only when scaleFactor isn't 1 (see the draw call).
   */
  private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
    isFilterBitmap = true
  }

  /**
   * marker is left out of the key, equals and hashCode, so instances differing only in marker are
   * treated as the same.
   */
  override val cacheKey = "CropTransformation(cropType=$cropType,scaleFactor=$scaleFactor,version=$serialVersionUID)"

  override suspend fun transform(input: Bitmap, size: Size): Bitmap {
    // A size that isn't given in pixels falls back to the input's own side.
    val dstWidth = (size.width as? Dimension.Pixels)?.px ?: input.width
    val dstHeight = (size.height as? Dimension.Pixels)?.px ?: input.height

    // With FILL the multiplier is the larger of dst/src per axis. Input 1000x500, size 200x200:
    // max(0.2, 0.4) = 0.4, so the target below is 500x500.
    val multiplier = DecodeUtils.computeSizeMultiplier(
      srcWidth = input.width,
      srcHeight = input.height,
      dstWidth = dstWidth,
      dstHeight = dstHeight,
      scale = Scale.FILL
    )

    val scaledWidth = (dstWidth / multiplier * scaleFactor).roundToInt()
    val scaledHeight = (dstHeight / multiplier * scaleFactor).roundToInt()

    marker?.let {
      logger.debug(marker = it) { "transform: input=${input.width}x${input.height}, size=$size -> out=${scaledWidth}x${scaledHeight}" }
    }

    val inputWidth = input.width
    val inputHeight = input.height

    var outWidth: Int
    var outHeight: Int

    // If the target is wider than the input, width becomes the input width and height follows the
    // target ratio. Input 400x300, target 800x400: height = 400 / (800/400) = 200, giving 400x200.
    outWidth = if (scaledWidth > inputWidth) {
      outHeight = Math.max(1, (inputWidth / (scaledWidth.toFloat() / scaledHeight)).roundToInt())
      inputWidth
    } else {
      outHeight = scaledHeight
      scaledWidth
    }

    // Second pass for a target still taller than the input; max(1, …) keeps each side at least one
    // pixel.
    if (outHeight > inputHeight) {
      outWidth = Math.max(1, (inputHeight / (scaledHeight.toFloat() / scaledWidth)).roundToInt())
      outHeight = inputHeight
    }

    // A null config falls back to ARGB_8888.
    val outConfig = input.config ?: Bitmap.Config.ARGB_8888
    val output = Bitmap.createBitmap(outWidth, outHeight, outConfig)

    // With no cropType the identity matrix is used, so the input is drawn unscaled from the
    // top-left corner.
    val matrix = cropType?.computeMatrix(
      srcWidth = inputWidth,
      srcHeight = inputHeight,
      dstWidth = outWidth,
      dstHeight = outHeight,
      matrix = Matrix()
    ) ?: Matrix()

    Canvas(output).drawBitmap(input, matrix, if (scaleFactor == 1f) null else paint)
    return output
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true

    if (javaClass != other?.javaClass) return false

    other as CropTransformation

    if (cropType != other.cropType) return false
    if (scaleFactor != other.scaleFactor) return false

    return true
  }

  override fun hashCode(): Int {
    // A null cropType hashes to 0.
    var result = cropType.hashCode()
    result = 31 * result + scaleFactor.hashCode()
    return result
  }
}
