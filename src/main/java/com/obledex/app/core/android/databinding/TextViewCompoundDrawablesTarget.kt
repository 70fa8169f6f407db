/*
 * Adapts one compound-drawable slot of a TextView to ViewTarget, with the slot picked by gravity.
 * Each slot keeps its Image under its own tag, image_1 to image_4, so targets for different slots
 * on one TextView keep separate Images; onResourceReady replaces only its own slot and passes the
 * other three through unchanged.
 */
package com.obledex.app.core.android.databinding

import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.widget.TextView
import com.obledex.app.core.drawable.Image
import com.obledex.app.ui.foundation.R
import kotlin.math.roundToInt

class TextViewCompoundDrawablesTarget(
    override val view: TextView,
    private val gravity: Int,
) : ViewTarget {

    override val currentTint: ColorStateList? = view.compoundDrawableTintList

    // Position in the compound drawables array: left, top, right, bottom
    private val index = when (gravity) {
        // Only these exact constants match; combined values such as START or TOP fall to else and
        // use slot 0.
        Gravity.LEFT, Gravity.START -> 0
        Gravity.TOP -> 1
        Gravity.RIGHT, Gravity.END -> 2
        Gravity.BOTTOM -> 3
        else -> 0
    }

    override var image: Image?
        get() {
            return when (index) {
                1 -> view.getTag(R.id.image_2) as? Image
                2 -> view.getTag(R.id.image_3) as? Image
                3 -> view.getTag(R.id.image_4) as? Image
                else -> view.getTag(R.id.image_1) as? Image
            }
        }
        set(value) {
            when (index) {
                1 -> view.setTag(R.id.image_2, value)
                2 -> view.setTag(R.id.image_3, value)
                3 -> view.setTag(R.id.image_4, value)
                else -> view.setTag(R.id.image_1, value)
            }
        }

    override fun onResourceReady(drawable: Drawable?, tint: ColorStateList?) {
        // The drawable is a square whose side is the text size in pixels, e.g. 14.6 rounds to 15,
        // giving bounds 0,0,15,15; setCompoundDrawables draws with the bounds already on each
        // drawable.
        var size = (view.textSize * 1f).roundToInt()
        drawable?.setBounds(0, 0, size, size)
        view.setCompoundDrawables(
            if (index == 0) drawable else view.compoundDrawables[0],
            if (index == 1) drawable else view.compoundDrawables[1],
            if (index == 2) drawable else view.compoundDrawables[2],
            if (index == 3) drawable else view.compoundDrawables[3],
        )
        // This tint list covers all four compound drawables, not just this slot.
        view.compoundDrawableTintList = tint
    }
}
