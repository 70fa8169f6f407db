/*
 * Shows a blurred snapshot of the screen behind a view, or a translucent tint instead. Laying out
 * or attaching the view triggers captureScreenAndBlur, which captures the window, blurs it and
 * stores it in bitmap. The bitmap setter recycles the previous image, and detaching clears it so
 * the next attach captures again. The listener is notified once the image or the fallback tint is
 * in place.
 */
package com.obledex.app.core.android.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.ColorDrawable
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RSRuntimeException
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur
import android.util.AttributeSet
import android.widget.ImageView

import com.obledex.app.core.withAlpha
import com.obledex.app.core.android.view.captureScreen
import com.obledex.app.core.utils.activity

import splitties.resources.color

open class BlurView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ImageView(context, attrs, defStyleAttr) {
    /**
     * Assigning recycles the old bitmap, so callers must not keep using a bitmap after replacing
     * it; null also clears the displayed image.
     */
    var bitmap: Bitmap? = null
        set(value) {
            field?.recycle()
            if (value == null) {
                setImageBitmap(null)
            }
            field = value
        }
    /**
     * A listener set after the bitmap already exists is invoked at once, so late subscribers still
     * learn the image is ready; setting the same listener again does nothing.
     */
    var listener: (() -> Unit)? = null
        set(value) {
            if (field == value) return
            field = value
            if (bitmap != null) {
                value?.invoke()
            }
        }
    var useBlur: Boolean = false

    /**
     * When useBlur is false, or the capture yields null, bitmap stays null and a tint of
     * screen_blur_color with alpha 0.75 is shown instead.
     */
    fun captureScreenAndBlur() {
        if (useBlur) {
        captureScreen(view = this, window = context.activity?.window) {
            val bmp = if (it != null) {
                val blurRadius = 16
                if (blur(context, it, blurRadius) !== it) {
                    it.recycle()
                }
                setImageBitmap(it)
                it
            } else {
                null
            }
            // Goes through the setter, so a null capture also clears the image set earlier.
            bitmap = it
            if (bmp == null) {
                val argb = context.color(com.obledex.app.ui.foundation.R.color.screen_blur_color).withAlpha(0.75f)
                setImageDrawable(ColorDrawable(argb))
            }
            listener?.invoke()
        }
        } else {
            val argb = context.color(com.obledex.app.ui.foundation.R.color.screen_blur_color).withAlpha(0.75f)
                setImageDrawable(ColorDrawable(argb))
            listener?.invoke()
        }
    }

    /**
     * The blur is written back into the given bitmap and that same bitmap is returned; a
     * RenderScript failure propagates to the caller.
     */
    @Throws(RSRuntimeException::class)
    private fun blur(
        context: Context, bitmap: Bitmap, blurRadius: Int
    ): Bitmap {
        var renderScript: RenderScript? = null
        try {
            renderScript = RenderScript.create(context)
            renderScript.setMessageHandler(RenderScript.RSMessageHandler())
            val input = Allocation.createFromBitmap(
                renderScript, bitmap, Allocation.MipmapControl.MIPMAP_NONE,
                Allocation.USAGE_SCRIPT
            )
            val output = Allocation.createTyped(renderScript, input.type)
            val script = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript))
            script.setInput(input)
            script.setRadius(blurRadius.toFloat())
            script.forEach(output)
            output.copyTo(bitmap)
        } finally {
            // Runs even when blurring throws, so the RenderScript context is released on every
            // path.
            renderScript?.destroy()
        }
        return bitmap
    }

    /**
     * Captures only until a bitmap exists and only with a non-zero size; while bitmap stays null,
     * each layout pass captures again.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        if (bitmap != null) return
        if (width <= 0 || height <= 0) return
        captureScreenAndBlur()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (bitmap != null) return
        if (width <= 0 || height <= 0) return
        if (!isLaidOut) return
        captureScreenAndBlur()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Recycles the snapshot and clears the image, so reattaching triggers a new capture.
        bitmap = null
    }
}
