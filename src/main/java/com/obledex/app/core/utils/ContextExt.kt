/*
 * Theme and context helpers for color attribute lookup, dp-to-pixel conversion and finding the
 * Activity behind a possibly wrapped Context.
 */
package com.obledex.app.core.utils

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Color
import android.util.TypedValue
import android.view.View
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import androidx.lifecycle.LifecycleOwner
import kotlin.math.roundToInt

@ColorInt
fun Context.resolveColor(@AttrRes attr: Int, @ColorInt fallback: Int = Color.TRANSPARENT): Int {
    // Recycled in finally, so the TypedArray is released even when reading fails.
    val ta = obtainStyledAttributes(intArrayOf(attr))
    return try {
        ta.getColor(0, fallback)
    } finally {
        ta.recycle()
    }
}

@ColorInt
fun View.resolveColor(
    @AttrRes attrColor: Int,
    typedValue: TypedValue = TypedValue(),
    resolveRefs: Boolean = true
): Int {
    // Returns the raw data field, which is a color only when the attribute resolves to one.
    context.theme.resolveAttribute(attrColor, typedValue, resolveRefs)
    return typedValue.data
}

fun Context.dpToPx(dp: Float): Int {
    val displayMetrics = resources.displayMetrics
    // Scales by display density and rounds: 10 dp at density 1.5 gives 15 px.
    return TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        dp,
        displayMetrics
    ).roundToInt()
}

private fun Context.findActivity(): Activity? {
    // Unwraps ContextWrapper layers through baseContext until it reaches an Activity or a context
    // that is not a wrapper.
    return this as? Activity ?: when (this) {
        is ContextWrapper -> baseContext.findActivity()
        else -> null
    }
}

// Returns the activity that is backing this context, if any. Returns null otherwise.
val Context.activity: Activity?
    get() = findActivity()

val Context.lifecycleOwner: LifecycleOwner?
    get() = this.findActivity() as? LifecycleOwner
