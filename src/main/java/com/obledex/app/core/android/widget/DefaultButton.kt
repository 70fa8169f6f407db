/*
 * Button that drops minimum size limits, uses 24 dp horizontal padding, and applies makeDefault.
 */
package com.obledex.app.core.android.widget

import android.content.Context
import android.util.AttributeSet

import org.koin.core.component.KoinComponent

open class DefaultButton @JvmOverloads constructor(context: Context,
                                                              attrs: AttributeSet? = null,
                                                              defStyleAttr: Int = 0
) : BaseButton(context, attrs, defStyleAttr), KoinComponent {
    init {
        minimumWidth = 0
        minimumHeight = 0
        // Converts 24 dp to pixels, for example 48 px at density 2, truncated to an integer.
        val horizontalPadding = (context.resources.displayMetrics.density * 24f).toInt()
        setPadding(horizontalPadding, paddingTop, horizontalPadding, paddingBottom)
        makeDefault()
    }
}
