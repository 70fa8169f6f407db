/*
 * Adapts a BaseButton's icon to ViewTarget: the bound Image lives in the R.id.image tag, and
 * onResourceReady sets the icon drawable and its tint.
 */
package com.obledex.app.core.android.databinding

import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import com.obledex.app.core.android.widget.BaseButton
import com.obledex.app.core.drawable.Image
import com.obledex.app.ui.foundation.R

class MaterialButtonIconTarget(
    override val view: BaseButton,
) : ViewTarget {

    /**
     * Read once, when the target is built.
     */
    override val currentTint: ColorStateList? = view.iconTint

    override var image: Image?
        get() = view.getTag(R.id.image) as? Image
        set(value) = view.setTag(R.id.image, value)

    override fun onResourceReady(drawable: Drawable?, tint: ColorStateList?) {
        view.setIcon(drawable)
        view.iconTint = tint
    }
}
