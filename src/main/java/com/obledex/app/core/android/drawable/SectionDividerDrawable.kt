/*
 * Builds a ColorDrawable in the scheme's neutralLightColor with withAlpha(0.3f) applied, whose
 * intrinsic height is 12dp truncated to whole pixels, e.g. density 2.625 gives 31.5, so 31.
 */
package com.obledex.app.core.android.drawable

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import com.obledex.app.core.ColorScheme
import com.obledex.app.core.withAlpha

fun SectionDividerDrawable(context: Context, colorScheme: ColorScheme): Drawable {
    return object : ColorDrawable(colorScheme.neutralLightColor.withAlpha(0.3f)) {

        private val height: Int = (12 * context.resources.displayMetrics.density).toInt()

        override fun getIntrinsicHeight(): Int = height
    }
}
