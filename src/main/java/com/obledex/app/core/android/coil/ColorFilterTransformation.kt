/*
 * A Coil transformation that draws the input bitmap through a given colour filter into a new
 * bitmap of the same width and height, using the config from safeConfig; the input itself is left
 * untouched.
 */
package com.obledex.app.core.android.coil

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint

import coil.size.Size
import coil.transform.Transformation

import com.obledex.app.core.utils.safeConfig

class ColorFilterTransformation(
  private val colorFilter: ColorFilter
) : Transformation {

  /**
   * The key embeds the filter's toString, so two instances share cached results only when their
   * filters print the same; the prefix reads GrayscaleTransformation whatever the filter is.
   */
  override val cacheKey: String = "GrayscaleTransformation(colorFilter=$colorFilter)"

  override suspend fun transform(input: Bitmap, size: Size): Bitmap {
    val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
    paint.colorFilter = colorFilter
    val output = Bitmap.createBitmap(input.width, input.height, input.safeConfig)
    Canvas(output).drawBitmap(input, 0f, 0f, paint)
    return output
  }

  /**
   * Equality and hash both rest on the filter alone, matching what the cache key varies on.
   */
  override fun equals(other: Any?) = other is ColorFilterTransformation && other.colorFilter == colorFilter

  override fun hashCode(): Int = colorFilter.hashCode()

  override fun toString() = "GrayscaleTransformation(colorFilter=$colorFilter)"

  private companion object {
    /**
     * Setting saturation to 0 makes the matrix turn each pixel into a grey value.
     */
    val Grayscale: ColorMatrixColorFilter = ColorMatrix().run {
      setSaturation(0f)
      ColorMatrixColorFilter(this)
    }
  }
}
