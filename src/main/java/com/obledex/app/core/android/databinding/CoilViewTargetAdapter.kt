/*
 * Adapts a ViewTarget to Coil's target interface: the placeholder, the error image, the success
 * result and onClear's null all go to the delegate's onResourceReady, each with the tint fixed at
 * construction.
 */
package com.obledex.app.core.android.databinding

import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.view.View

import coil.target.ViewTarget as CoilViewTarget

class CoilViewTargetAdapter(
    private val delegate: ViewTarget,
    private val tint: ColorStateList?,
) : CoilViewTarget<View> {

    override val view: View
        get() = delegate.view

    override fun onError(error: Drawable?) {
        delegate.onResourceReady(drawable = error, tint = tint)
    }

    override fun onStart(placeholder: Drawable?) {
        delegate.onResourceReady(drawable = placeholder, tint = tint)
    }

    override fun onSuccess(result: Drawable) {
        delegate.onResourceReady(drawable = result, tint = tint)
    }

    /**
     * Not a Coil override; it passes null so the delegate clears what it shows.
     */
    fun onClear() {
        delegate.onResourceReady(drawable = null, tint = tint)
    }
}
