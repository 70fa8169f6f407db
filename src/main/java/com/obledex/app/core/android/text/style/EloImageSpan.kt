/*
 * Measures and draws an inline image whose size can follow a fixed pixel height or the font's text
 * height. Two constructors give a drawable with empty bounds its intrinsic size before passing it
 * to ImageSpan. getSize reserves the image height above the baseline in the font metrics and
 * returns the scaled width. draw computes a vertical offset for the chosen alignment, then draws
 * the drawable translated and scaled. Both call getScale, so the measured width and the drawn
 * width use the same factor.
 */
package com.obledex.app.core.android.text.style

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Paint.FontMetricsInt
import android.graphics.drawable.Drawable
import android.net.Uri
import android.text.style.ImageSpan
import com.obledex.app.core.android.font.lineHeight
import com.obledex.app.core.android.font.textHeight
import kotlin.math.roundToInt

/**
 * Extended [ImageSpan] that supports additional alignment options,
 * and scaling to a specific size or to line height
 */
@Suppress("unused") // Public API
class EloImageSpan : ImageSpan {
    /**
     * Specifies the desired size of the image, or `null` to use the drawable's bounds.
     */
    var imageSize: Int? = null

    /**
     * Specifies if the image should be scaled to the line height.
     */
    var scaleToLineHeight: Boolean = false

    /**
     * The first three reuse the ImageSpan values 0 to 2; values 3 to 5 are further modes that only
     * draw handles.
     */
    companion object {
        const val ALIGN_BOTTOM = ImageSpan.ALIGN_BOTTOM
        const val ALIGN_BASELINE = ImageSpan.ALIGN_BASELINE
        const val ALIGN_CENTER = ImageSpan.ALIGN_CENTER

        const val ALIGN_TEXT_CENTER = 3

        const val ALIGN_BASELINE_2 = 4

        const val ALIGN_LINE_HEIGHT_CENTER = 5
    }

    constructor(context: Context, b: Bitmap, verticalAlignment: Int) : super(
        context,
        b,
        verticalAlignment
    )

    /**
     * apply changes the drawable passed in, not a copy, so the caller's drawable keeps the
     * intrinsic bounds set here.
     */
    constructor(d: Drawable) : super(d.apply {
        if (bounds.isEmpty) {
            setBounds(0, 0, intrinsicWidth, intrinsicHeight)
        }
    })

    constructor(d: Drawable, verticalAlignment: Int) : super(d.apply {
        if (bounds.isEmpty) {
            setBounds(0, 0, intrinsicWidth, intrinsicHeight)
        }
    }, verticalAlignment)

    constructor(context: Context, uri: Uri) : super(context, uri)

    constructor(context: Context, resourceId: Int) : super(context, resourceId)

    constructor(context: Context, resourceId: Int, verticalAlignment: Int) : super(
        context,
        resourceId,
        verticalAlignment
    )

    override fun getSize(
        paint: Paint,
        text: CharSequence,
        start: Int,
        end: Int,
        fm: FontMetricsInt?
    ): Int {
        // With no drawable, the span takes no width and leaves the font metrics unchanged.
        val d = drawable ?: return 0

        val rect = d.bounds

        // Setting ascent to minus the image height and descent to zero makes the line tall enough
        // above the baseline. For example, imageSize 48 gives ascent and top of -48.
        fm?.let {
            val imageSize = imageSize ?: rect.bottom
            it.ascent = -imageSize
            it.descent = 0
            it.top = it.ascent
            it.bottom = 0
        }

        // For bounds 100 by 50 and imageSize 25, scale is 0.5, so the width is 50.
        val scale = getScale(imageSize, drawable, paint)

        return (rect.right * scale).roundToInt()
    }

    override fun draw(
        canvas: Canvas,
        text: CharSequence,
        start: Int,
        end: Int,
        x: Float,
        top: Int,
        y: Int,
        bottom: Int,
        paint: Paint
    ) {
        val d = drawable ?: return

        val scale = getScale(imageSize, d, paint)

        // transY is where the top of the scaled image goes. The text-centre and centre cases are
        // measured from top, the others from bottom or y.
        val transY =
            when (mVerticalAlignment) {
                // Centres on half the text height below top. With top 0, text height 40, image
                // height 20 and scale 1, the image top is at 10.
                ALIGN_TEXT_CENTER -> {
                    val fontMetrics = paint.fontMetrics

                    (top + fontMetrics.textHeight * 0.5f -
                            d.bounds.height() * scale * 0.5f)
                }

                // Places the bottom of the scaled image on the baseline y.
                ALIGN_BASELINE_2 -> {
                    (y - (d.bounds.bottom * scale).roundToInt()).toFloat()
                }

                ALIGN_CENTER -> {
                    (top + (bottom - top) * 0.5f - d.bounds.height() * scale * 0.5f)
                }

                // Centres on a point half a line height above bottom.
                ALIGN_LINE_HEIGHT_CENTER -> {
                    val fontMetrics = paint.fontMetrics

                    (bottom - fontMetrics.lineHeight * 0.5f -
                            d.bounds.height() * scale * 0.5f)
                }

                // Lifts the image bottom above bottom by the font descent.
                ALIGN_BASELINE -> {
                    (bottom - (d.bounds.bottom * scale) - paint.fontMetrics.descent)
                }

                else -> {
                    // ALIGN_BOTTOM:
                    (bottom - (d.bounds.bottom * scale).roundToInt()).toFloat()
                }
            }.roundToInt()

        // Restoring to the saved count in finally undoes the translate and scale, even if drawing
        // throws.
        val count = canvas.save()

        try {
            canvas.translate(x, transY.toFloat())
            canvas.scale(scale, scale)

            d.draw(canvas)
        } finally {
            canvas.restoreToCount(count)
        }
    }

    private fun getScale(imageSize: Int?, drawable: Drawable?, paint: Paint): Float {
        var scale = 1.0f
        drawable?.let {
            scale = when {
                // imageSize takes precedence over scaleToLineHeight. For example, text height 30
                // and image height 60 give a scale of 0.5.
                imageSize != null -> imageSize.toFloat() / drawable.bounds.height()
                scaleToLineHeight -> {
                    val fontMetrics = paint.fontMetrics

                    fontMetrics.textHeight / drawable.bounds.height()
                }
                else -> return 1f
            }
        }
        return scale
    }
}
