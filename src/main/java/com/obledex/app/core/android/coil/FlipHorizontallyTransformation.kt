/*
 * A Coil transformation that returns a mirror image of the input, flipped left to right, in a new
 * bitmap of the same size.
 */
package com.obledex.app.core.android.coil

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix

import coil.size.Size
import coil.transform.Transformation

/**
 * A [Transformation] that flips an image horizontally
 */
public class FlipHorizontallyTransformation public constructor() : Transformation {

  override val cacheKey: String = "FlipHorizontallyTransformation"

  override suspend fun transform(
    input: Bitmap,
    size: Size
  ): Bitmap {
    // Scaling x by -1 mirrors around x = 0, and the shift by width brings it back into view: width
    // 100, x = 10 goes to -10, then 90.
    val matrix = Matrix().apply {
      setScale(-1f, 1f)
      postTranslate(input.width.toFloat(), 0f)
    }

    val output = Bitmap.createBitmap(input.width, input.height, input.config ?: Bitmap.Config.ARGB_8888)

    val canvas = Canvas(output).apply {
      concat(matrix)
    }

    canvas.drawBitmap(input, 0f, 0f, null)
    // Detaches the canvas from the output before the bitmap is returned.
    canvas.setBitmap(null)

    return output
  }
}
