/*
 * Builds an Android Matrix that maps a source image onto a destination box, with one strategy per
 * constant. Each picks one uniform scale so the scaled source covers the box, then crops the
 * overflow. A passed-in Matrix is reset and returned; with null a new one is made.
 */
package com.obledex.app.core.drawable

import android.graphics.Matrix
import kotlin.math.abs
import kotlin.math.roundToInt

enum class CropType {

    // Scales to fill the destination, centres horizontally and keeps the top edge
    TOP_CENTER {
        override fun computeMatrix(
                srcWidth: Int,
                srcHeight: Int,
                dstWidth: Int,
                dstHeight: Int,
                matrix: Matrix?
        ): Matrix {
            var scaleFactor: Float = dstWidth / srcWidth.toFloat()

            // Keeps the larger ratio so both axes are covered; e.g. src 200x100 into 100x100 gives
            // 0.5, then 50 < 100, so the scale becomes 1.
            if (srcHeight * scaleFactor < dstHeight) {
                scaleFactor = dstHeight / srcHeight.toFloat()
            }

            val matrixToUse: Matrix = if (matrix == null) {
                Matrix()
            } else {
                matrix.reset()
                matrix
            }

            // The translation is added before the scale, so it is in source pixels; in the example
            // |100 - 200| / 2 = 50 trims 50 from each side, and y stays 0 to keep the top.
            matrixToUse.postTranslate(
                    -(abs(dstWidth / scaleFactor - srcWidth) / 2.0f),
                    0.0f
            )
            matrixToUse.postScale(scaleFactor, scaleFactor)

            return matrixToUse
        }
    },
    CENTER {
        override fun computeMatrix(
                srcWidth: Int,
                srcHeight: Int,
                dstWidth: Int,
                dstHeight: Int,
                matrix: Matrix?
        ): Matrix {
            var scaleFactor: Float = dstWidth / srcWidth.toFloat()

            if (srcHeight * scaleFactor < dstHeight) {
                scaleFactor = dstHeight / srcHeight.toFloat()
            }

            val matrixToUse: Matrix = if (matrix == null) {
                Matrix()
            } else {
                matrix.reset()
                matrix
            }

            // Same as TOP_CENTER but the vertical overflow is split too; the axis that already
            // fits gets 0.
            matrixToUse.postTranslate(
                    -(abs(dstWidth / scaleFactor - srcWidth) / 2.0f),
                    -(abs(dstHeight / scaleFactor - srcHeight) / 2.0f)
            )
            matrixToUse.postScale(scaleFactor, scaleFactor)

            return matrixToUse
        }
    },
    CENTER_CROP {

        override fun computeMatrix(
                srcWidth: Int,
                srcHeight: Int,
                dstWidth: Int,
                dstHeight: Int,
                matrix: Matrix?
        ): Matrix {
            val scale: Float
            val dx: Float
            val dy: Float

            // Cross-multiplied aspect check: a relatively taller source is fitted to width and
            // centred vertically, e.g. 100x200 into 100x100 gives scale 1 and dy -50.
            if (srcWidth * dstHeight <= dstWidth * srcHeight) {
                scale = dstWidth / srcWidth.toFloat()
                dx = 0f
                dy = (dstHeight - srcHeight * scale) * 0.5f
            } else {
                scale = dstHeight / srcHeight.toFloat()
                dx = (dstWidth - srcWidth * scale) * 0.5f
                dy = 0f
            }

            val matrixToUse: Matrix = if (matrix == null) {
                Matrix()
            } else {
                matrix.reset()
                matrix
            }

            // Scale comes first here, so dx and dy are in destination pixels and are rounded to
            // whole pixels.
            matrixToUse.setScale(scale, scale)
            matrixToUse.postTranslate(dx.roundToInt().toFloat(), dy.roundToInt().toFloat())

            return matrixToUse
        }
    };

    abstract fun computeMatrix(
            srcWidth: Int,
            srcHeight: Int,
            dstWidth: Int,
            dstHeight: Int,
            matrix: Matrix?
    ): Matrix
}
