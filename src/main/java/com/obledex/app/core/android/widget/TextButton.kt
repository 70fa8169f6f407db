package com.obledex.app.core.android.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import com.obledex.app.core.android.toColorStateList
import com.obledex.app.ui.foundation.R

/**
 * A borderless [BaseButton] showing only its text; while [isSpinning] a progress spinner stands before the text.
 */
open class TextButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.defaultTextButtonStyle
) : BaseButton(context, attrs, defStyleAttr) {

    // BaseButton's setSpinning is the JVM setter that the bindings call.
    var isSpinning: Boolean
        get() = spinning
        @JvmName("setIsSpinning") set(value) {
            spinning = value
        }

    init {
        backgroundTintList = Color.TRANSPARENT.toColorStateList()
        elevation = 0f
    }
}
