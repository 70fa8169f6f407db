/*
 * Adapts a view's background to ViewTarget: the bound Image lives in the R.id.background_image
 * tag, and onResourceReady replaces the background and sets its tint.
 */
package com.obledex.app.core.android.databinding

import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.view.View
import com.obledex.app.core.drawable.Image
import com.obledex.app.ui.foundation.R

class ViewBackgroundImageTarget(
    override val view: View,
) : ViewTarget {

    /**
     * Read once, when the target is built.
     */
    override val currentTint: ColorStateList? = view.backgroundTintList

    override var image: Image?
        get() = view.getTag(R.id.background_image) as? Image
        set(value) = view.setTag(R.id.background_image, value)

    override fun onResourceReady(drawable: Drawable?, tint: ColorStateList?) {
        view.background = drawable
        view.backgroundTintList = tint
    }
}
