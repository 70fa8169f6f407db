// Stand-in for AwesomeQRCode (com.github.sumimakito.awesomeqr), which no registry serves: draws a placeholder, not a readable QR code.
package com.github.sumimakito.awesomeqr

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect

class AwesomeQRCode {
    /** Renders a square of [size] pixels: the light colour (or the background image), with the margin kept, and a dark frame with a dark centre square inside. */
    class Renderer {
        private var contents = ""
        private var size = 800
        private var margin = 20
        private var whiteMargin = true
        private var background: Bitmap? = null
        private var colorDark = Color.BLACK
        private var colorLight = Color.WHITE

        fun contents(contents: String) = apply { this.contents = contents }

        fun size(size: Int) = apply { this.size = size }

        fun margin(margin: Int) = apply { this.margin = margin }

        fun whiteMargin(whiteMargin: Boolean) = apply { this.whiteMargin = whiteMargin }

        fun background(background: Bitmap?) = apply { this.background = background }

        fun dotScale(dotScale: Float) = this

        fun roundedDots(roundedDots: Boolean) = this

        fun autoColor(autoColor: Boolean) = this

        fun colorDark(colorDark: Int) = apply { this.colorDark = colorDark }

        fun colorLight(colorLight: Int) = apply { this.colorLight = colorLight }

        fun render(): Bitmap {
            require(contents.isNotEmpty()) { "contents must not be empty" }
            val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            canvas.drawColor(if (whiteMargin) Color.WHITE else colorLight)
            val inner = Rect(margin, margin, size - margin, size - margin)
            val paint = Paint(Paint.ANTI_ALIAS_FLAG)
            background?.let { canvas.drawBitmap(it, null, inner, paint) } ?: run {
                paint.color = colorLight
                canvas.drawRect(inner, paint)
            }
            paint.color = colorDark
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = inner.width() / 10f
            val half = paint.strokeWidth / 2
            canvas.drawRect(inner.left + half, inner.top + half, inner.right - half, inner.bottom - half, paint)
            paint.style = Paint.Style.FILL
            val third = inner.width() / 3f
            canvas.drawRect(inner.left + third, inner.top + third, inner.right - third, inner.bottom - third, paint)
            return bitmap
        }
    }
}
