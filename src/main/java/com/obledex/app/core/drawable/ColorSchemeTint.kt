/*
 * A tint that names a theme attribute and turns it into a color through the given Context on each
 * call.
 */
package com.obledex.app.core.drawable

import android.content.Context
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import com.obledex.app.core.utils.resolveColor

data class ColorSchemeTint(@AttrRes val attr: Int) : Tint {

    @ColorInt
    fun resolve(context: Context): Int = context.resolveColor(attr)
}
