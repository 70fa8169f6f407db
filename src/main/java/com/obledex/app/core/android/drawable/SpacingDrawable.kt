/*
 * Draws nothing and only reports a fixed intrinsic width and height, so it can act as a gap
 * wherever a drawable's intrinsic size sets spacing; alpha and color filter calls are ignored.
 */
package com.obledex.app.core.android.drawable

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable

class SpacingDrawable(
    val horizontalSpacing: Int,
    val verticalSpacing: Int,
) : Drawable() {

    override fun getIntrinsicWidth(): Int = horizontalSpacing

    override fun getIntrinsicHeight(): Int = verticalSpacing

    override fun draw(canvas: Canvas) {}

    override fun setAlpha(alpha: Int) {}

    override fun setColorFilter(colorFilter: ColorFilter?) {}

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int {
        return PixelFormat.TRANSPARENT
    }
}
