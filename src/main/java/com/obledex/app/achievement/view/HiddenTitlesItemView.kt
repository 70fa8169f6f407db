/*
 * Gives this hidden-titles row a full-width, fixed 54 dp height whenever the view is constructed.
 */
package com.obledex.app.achievement.view

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout

class HiddenTitlesItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    init {
        val resources = context.resources
        // Converts 54 dp to pixels and truncates, so a density of 2.0 gives 108 px and 2.75 gives
        // 148 px.
        val layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            (54 /* dp */ * resources.displayMetrics.density).toInt()
        )
        setLayoutParams(layoutParams)
    }
}
