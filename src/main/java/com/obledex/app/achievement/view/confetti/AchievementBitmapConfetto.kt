/*
 * Draws one bitmap confetto for the confetti library. Each frame it moves the canvas to the
 * particle position, rotates and scales about the bitmap's centre, draws the bitmap with an
 * optional tint, and then restores the canvas. The size it reports to the library is the raw
 * bitmap size.
 */
package com.obledex.app.achievement.view.confetti

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Matrix
import android.graphics.Paint
import com.obledex.app.core.utils.lerp
import com.github.jinatonic.confetti.confetto.Confetto

class AchievementBitmapConfetto(
    private val bitmap: Bitmap,
    private val scaleX: Float,
    private val scaleY: Float,
    private val colorFilter: ColorFilter? = null
) : Confetto() {
    /**
     * Pivot for rotation and scaling, in canvas coordinates after the translate to (x, y); a
     * 48-pixel-wide bitmap gives 24f.
     */
    private val bitmapCenterX = bitmap.width / 2f
    private val bitmapCenterY = bitmap.height / 2f

    override fun getWidth(): Int {
        return bitmap.width
    }

    override fun getHeight(): Int {
        return bitmap.height
    }

    override fun drawInternal(
        canvas: Canvas, matrix: Matrix, paint: Paint, x: Float, y: Float, rotation: Float,
        percentageAnimated: Float
    ) {
        // Scale factor comes from lerp between .25 and 1, driven by the library's animation
        // progress.
        val percentAppeared = lerp(.25f, 1f, percentageAnimated)

        // Each save is paired with restoreToCount in a finally block, so the translate, rotate and
        // scale are undone even if drawing throws, leaving the canvas as it was.
        val translateSave = canvas.save()
        canvas.translate(x, y)
        try {
            val rotateSave = canvas.save()
            canvas.rotate(rotation, bitmapCenterX, bitmapCenterY)
            try {
                val scaleSave = canvas.save()
                canvas.scale(
                    /* sx = */ percentAppeared,
                    /* sy = */ percentAppeared,
                    /* px = */ bitmapCenterX,
                    /* py = */ bitmapCenterY
                )
                try {
                    paint.colorFilter = colorFilter

                    canvas.drawBitmap(bitmap, matrix, paint)

                    // Clears the tint so later draws with this paint are not filtered.
                    paint.colorFilter = null
                }
                finally {
                    canvas.restoreToCount(scaleSave)
                }
            }
            finally {
                canvas.restoreToCount(rotateSave)
            }
        }
        finally {
            canvas.restoreToCount(translateSave)
        }
    }
}
