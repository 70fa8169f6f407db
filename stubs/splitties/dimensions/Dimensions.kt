// Stand-in for Splitties' dimensions (splitties.dimensions): density-independent pixels to pixels, whole (dip) or not (dp).
package splitties.dimensions

import android.content.Context
import android.view.View

fun Context.dip(value: Int): Int = (value * resources.displayMetrics.density).toInt()

fun Context.dip(value: Float): Int = (value * resources.displayMetrics.density).toInt()

fun Context.dp(value: Int): Float = value * resources.displayMetrics.density

fun Context.dp(value: Float): Float = value * resources.displayMetrics.density

fun View.dip(value: Int): Int = context.dip(value)

fun View.dip(value: Float): Int = context.dip(value)

fun View.dp(value: Int): Float = context.dp(value)

fun View.dp(value: Float): Float = context.dp(value)
