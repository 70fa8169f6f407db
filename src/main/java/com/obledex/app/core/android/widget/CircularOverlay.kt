/*
 * Draws a dimmed square over the view with a transparent circle, or a rounded square for group
 * images, cut out and outlined by a white ring. getOverlayBitmap builds this mask once and caches
 * it for onDraw. The cache is dropped when the view's width changes, when createImageType changes,
 * or when the view is detached.
 */
package com.obledex.app.core.android.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.AttributeSet
import android.view.View

import com.obledex.app.core.session.api.RemoteImageApi

class CircularOverlay @JvmOverloads constructor(context: Context,
                                                attrs: AttributeSet? = null,
                                                defStyleAttr: Int = 0
        ) : View(context, attrs, defStyleAttr) {
    companion object {
        const val RING_WIDTH_DP = 2f

        const val RING_COLOR = 0xffffffff.toInt()
        const val OVERLAY_COLOR = 0x6A000000
    }

    /**
     * Replacing the cached bitmap recycles the old one, unless the same instance is assigned
     * again.
     */
    private var overlayBitmap: Bitmap? = null
        set(value) {
            if (field === value) return
            field?.recycle()
            field = value
        }
    /**
     * Changing the shape type drops the cached mask, so the next draw rebuilds it.
     */
    var createImageType: RemoteImageApi.CreateImage.Type? = null
        set(value) {
            if (field == value) return
            field = value
            overlayBitmap = null
        }

    private val paint = Paint()

    private fun getOverlayBitmap(): Bitmap {
        val size = width
        var overlayBitmap = overlayBitmap
        // The mask is size × size using only the width, so the cache is checked against width
        // alone.
        if (overlayBitmap?.width != size) {
            overlayBitmap = null
        }
        overlayBitmap?.let {
            return it
        }

        val densityDpi = resources.displayMetrics.densityDpi

        val overlayPaint = Paint().apply {
            color = OVERLAY_COLOR
            style = Paint.Style.FILL
        }
        val clearPaint = Paint().apply {
            xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
            style = Paint.Style.FILL
        }
        val ringPaint = Paint().apply {
            color =
                RING_COLOR
            // Converts dp to pixels, for example 2 × 480 / 160 = 6 px on a 480 dpi screen.
            strokeWidth = (RING_WIDTH_DP * densityDpi) / 160
            isAntiAlias = true
            style = Paint.Style.STROKE
        }

        overlayBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val overlayCanvas = Canvas(overlayBitmap!!)

        overlayCanvas.drawRect(
            0F, 0F, size.toFloat(), size.toFloat(), overlayPaint
        )

        val cx = size / 2f
        // For example, size 300 with 20 px padding on each side gives r = 130; cy is paddingTop +
        // r when top padding is set, otherwise the horizontal centre.
        val r = (size - (paddingLeft + paddingRight)) * .5f
        val cy = if (paddingTop != 0) paddingTop + r else cx

        if (createImageType == RemoteImageApi.CreateImage.Type.Group) {
            val d = context.resources.displayMetrics.density
            // The 20 dp corner radius is 60 px at density 3.
            val cornerRadius = 20 * d
            overlayCanvas.drawRoundRect(cx - r, cy - r, cx + r, cy + r, cornerRadius, cornerRadius, clearPaint)
            overlayCanvas.drawRoundRect(cx - r, cy - r, cx + r, cy + r, cornerRadius, cornerRadius, ringPaint)
        } else {
            // CLEAR turns the shape fully transparent, so the content beneath shows through the
            // dimmed layer.
            overlayCanvas.drawCircle(cx, cy, r, clearPaint)
            overlayCanvas.drawCircle(cx, cy, r, ringPaint)
        }

        // Storing through the setter recycles any outdated cached bitmap.
        this.overlayBitmap = overlayBitmap

        return overlayBitmap
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        overlayBitmap = null
    }

    public override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawBitmap(getOverlayBitmap(), 0F, 0F, paint)
    }
}
