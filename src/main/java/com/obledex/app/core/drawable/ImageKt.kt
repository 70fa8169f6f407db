/*
 * Turns a Tint into a concrete color by checking its kind, then wraps that color in a
 * ColorStateList with the same color for every state.
 */
package com.obledex.app.core.drawable

import android.content.Context
import android.content.res.ColorStateList
import androidx.annotation.ColorInt
import com.obledex.app.core.ColorName
import com.obledex.app.core.ColorScheme

/**
 * A ColorName is looked up in the passed scheme. Any other Tint type throws
 * IllegalArgumentException with no message.
 */
@ColorInt
fun Tint.resolveColor(context: Context, scheme: ColorScheme): Int = when (this) {
    is ColorTint -> color
    is ColorSchemeTint -> resolve(context)
    is ColorName -> scheme.get(this)
    else -> throw IllegalArgumentException()
}

fun Tint.asColorStateList(context: Context, scheme: ColorScheme): ColorStateList =
    ColorStateList.valueOf(resolveColor(context, scheme))
