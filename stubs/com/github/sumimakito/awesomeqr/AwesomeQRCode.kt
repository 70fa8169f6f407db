// Stand-in for AwesomeQRCode (com.github.sumimakito.awesomeqr), which no registry serves: ZXing's QR encoder (com.google.zxing:core) makes the code, drawn here as square modules.
package com.github.sumimakito.awesomeqr

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter

class AwesomeQRCode {
    /** Renders the QR code of the contents as a square of [size] pixels: dark modules on the light colour (or the background image) inside the margin. */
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
            val inner = size - 2 * margin
            val matrix = QRCodeWriter().encode(contents, BarcodeFormat.QR_CODE, inner, inner, mapOf(EncodeHintType.MARGIN to 0))
            val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            canvas.drawColor(if (whiteMargin) Color.WHITE else colorLight)
            val area = Rect(margin, margin, size - margin, size - margin)
            val paint = Paint()
            background?.let { canvas.drawBitmap(it, null, area, paint) } ?: run {
                paint.color = colorLight
                canvas.drawRect(area, paint)
            }
            // ZXing's matrix is as wide as the area in pixels (each module a square of them): each run of dark pixels of a row is drawn
            paint.color = colorDark
            for (y in 0 until matrix.height) {
                var x = 0
                while (x < matrix.width) {
                    if (!matrix[x, y]) { x++; continue }
                    val start = x
                    while (x < matrix.width && matrix[x, y]) x++
                    canvas.drawRect((margin + start).toFloat(), (margin + y).toFloat(), (margin + x).toFloat(), (margin + y + 1).toFloat(), paint)
                }
            }
            return bitmap
        }
    }
}
