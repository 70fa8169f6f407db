/*
 * Adapts an ImageView to ViewTarget: the bound Image sits in the view's R.id.image tag, and
 * onResourceReady installs drawable and tint, then picks a scale type from the icon passed in.
 */
package com.obledex.app.core.android.databinding

import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.obledex.app.core.drawable.Image
import com.obledex.app.core.drawable.MaskedImage
import com.obledex.app.core.drawable.UrlImage
import com.obledex.app.ui.foundation.R

class ImageViewTarget(override val view: ImageView, private val icon: Image?) : ViewTarget {

    override val currentTint: ColorStateList? = view.imageTintList

    override var image: Image?
        get() = view.getTag(R.id.image) as? Image
        set(value) = view.setTag(R.id.image, value)

    override fun onResourceReady(drawable: Drawable?, tint: ColorStateList?) {
        view.setImageDrawable(drawable)
        view.imageTintList = tint

        // UrlImage uses its own scaleType or falls back to CENTER_CROP; MaskedImage always crops;
        // any other icon, including null, is centered without scaling.
        view.scaleType = if (icon is UrlImage) {

            icon.scaleType ?: ImageView.ScaleType.CENTER_CROP
        } else if (icon is MaskedImage) {

            ImageView.ScaleType.CENTER_CROP
        } else {
            ImageView.ScaleType.CENTER
        }
    }
}
