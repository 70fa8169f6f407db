/*
 * Adapts one slot of a TextInputLayout to ViewTarget, with the slot chosen by Selector; END_ICON,
 * the only slot, keeps its Image in the R.id.image_1 tag and receives the end icon drawable and
 * tint.
 */
package com.obledex.app.core.android.databinding

import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import com.obledex.app.core.drawable.Image
import com.obledex.app.ui.foundation.R
import com.google.android.material.textfield.TextInputLayout

class TextInputLayoutTarget(
    override val view: TextInputLayout,
    private val selector: Selector,
) : ViewTarget {

    /**
     * No existing tint is read from the layout, so this is always null.
     */
    override val currentTint: ColorStateList? = null

    override var image: Image?
        get() {
            return when (selector) {
                Selector.END_ICON -> view.getTag(R.id.image_1) as? Image
            }
        }
        set(value) {
            when (selector) {
                Selector.END_ICON -> view.setTag(R.id.image_1, value)
            }
        }

    override fun onResourceReady(drawable: Drawable?, tint: ColorStateList?) {
        when (selector) {
            Selector.END_ICON -> {
                view.setEndIconTintList(tint)
                view.endIconDrawable = drawable
            }
        }
    }

    /**
     * A new constant must be handled in each when above, since they are exhaustive without an else
     * branch.
     */
    enum class Selector {
        END_ICON,
    }
}
