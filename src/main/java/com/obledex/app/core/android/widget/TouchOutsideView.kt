package com.obledex.app.core.android.widget

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.View
import com.obledex.app.core.android.toColorStateList
import com.obledex.app.ui.foundation.R
import splitties.resources.colorSL

/**
 * A [BlurView] that starts invisible, is not focusable, plays no click sound and is hidden
 * from accessibility services.
 */
class TouchOutsideView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BlurView(context, attrs, defStyleAttr) {
    init {
        isFocusable = false
        importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
        isSoundEffectsEnabled = false
        visibility = View.INVISIBLE

        imageTintList = context.colorSL(R.color.screen_blur_color)
        imageTintList = Color.GRAY.toColorStateList()
        // MULTIPLY darkens the image by the tint. The second tint assignment replaces the first,
        // so gray is what shows.
        imageTintMode = PorterDuff.Mode.MULTIPLY
    }
}
