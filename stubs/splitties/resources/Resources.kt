// Stand-in for Splitties' resources (splitties.resources): resource lookups from a Context or a View.
package splitties.resources

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.view.View
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat

fun Context.color(@ColorRes colorRes: Int): Int = ContextCompat.getColor(this, colorRes)

fun Context.colorSL(@ColorRes colorRes: Int): ColorStateList =
    requireNotNull(ContextCompat.getColorStateList(this, colorRes)) { "no color state list $colorRes" }

fun Context.dimenPx(@DimenRes dimenRes: Int): Int = resources.getDimensionPixelOffset(dimenRes)

fun Context.dimenPxSize(@DimenRes dimenRes: Int): Int = resources.getDimensionPixelSize(dimenRes)

fun Context.drawable(@DrawableRes drawableRes: Int): Drawable? = ContextCompat.getDrawable(this, drawableRes)

fun Context.str(@StringRes stringRes: Int): String = getString(stringRes)

fun View.color(@ColorRes colorRes: Int): Int = context.color(colorRes)

fun View.colorSL(@ColorRes colorRes: Int): ColorStateList = context.colorSL(colorRes)

fun View.dimenPx(@DimenRes dimenRes: Int): Int = context.dimenPx(dimenRes)

fun View.dimenPxSize(@DimenRes dimenRes: Int): Int = context.dimenPxSize(dimenRes)

fun View.drawable(@DrawableRes drawableRes: Int): Drawable? = context.drawable(drawableRes)

fun View.str(@StringRes stringRes: Int): String = context.str(stringRes)
