/*
 * Adapts an ExtendedImageView to ViewTarget, keeping the bound Image in a view tag and assigning
 * delivered drawables to the view's image property.
 */
package com.obledex.app.core.android.databinding

import android.content.res.ColorStateList
import android.graphics.drawable.Drawable

import com.obledex.app.core.android.widget.ExtendedImageView
import com.obledex.app.core.drawable.Image
import com.obledex.app.ui.foundation.R

class ExtendedImageViewTarget(override val view: ExtendedImageView) : ViewTarget {

    override val currentTint: ColorStateList? = null

    override var image: Image?
        get() = (view.getTag(R.id.image) as? Image)
        set(value) {
            view.setTag(R.id.image, value)
        }

    /**
     * The tint argument is ignored, so tinted images appear untinted on this target.
     */
    override fun onResourceReady(drawable: Drawable?, tint: ColorStateList?) {
        view.image = drawable
    }

}
