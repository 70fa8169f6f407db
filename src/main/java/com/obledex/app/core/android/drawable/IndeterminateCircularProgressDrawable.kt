/*
 * Wraps a library's indeterminate circular progress drawable, giving it a fixed intrinsic size of
 * 24dp unless one is passed, no intrinsic padding, and a tint that defaults to the theme's
 * neutralDarkColor attribute.
 */
package com.obledex.app.core.android.drawable

import android.content.Context
import androidx.annotation.ColorInt
import com.obledex.app.core.utils.dpToPx
import com.obledex.app.core.utils.resolveColor
import com.obledex.app.ui.foundation.R

class IndeterminateCircularProgressDrawable(
    context: Context,
    @ColorInt color: Int? = null,
    size: Int? = null,
) : me.zhanghai.android.materialprogressbar.IndeterminateCircularProgressDrawable(context) {

    private val size: Int = size ?: context.dpToPx(24f)

    init {
        setUseIntrinsicPadding(false)
        setTint(color ?: context.resolveColor(R.attr.neutralDarkColor))
    }

    override fun getIntrinsicWidth(): Int = size

    override fun getIntrinsicHeight(): Int = size
}
