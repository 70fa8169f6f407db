package com.obledex.app.core.android.widget

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet

/**
 * A [BaseButton] whose premium style is a gradient from the primary to the secondary colour.
 */
open class GradientButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseButton(context, attrs, defStyleAttr) {

    override fun makePremium() {
        super.makePremium()
        backgroundTintList = null
        background = GradientDrawable(
            GradientDrawable.Orientation.LEFT_RIGHT,
            intArrayOf(colorScheme.primaryColor, colorScheme.secondaryColor),
        ).apply {
            cornerRadius = this@GradientButton.cornerRadius.toFloat()
        }
    }
}
