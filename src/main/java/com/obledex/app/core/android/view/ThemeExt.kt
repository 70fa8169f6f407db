/*
 * Resolves color theme attributes to their raw data value.
 */
package com.obledex.app.core.android.view

import android.content.res.Resources
import android.util.TypedValue
import androidx.annotation.AttrRes
import com.obledex.app.ui.foundation.R

fun Resources.Theme.resolveColor(
    @AttrRes attrColor: Int,
    typedValue: TypedValue = TypedValue(),
    resolveRefs: Boolean = true
): Int = typedValue.run {
    // The result of resolveAttribute is not checked, so an unresolved attribute returns whatever
    // data the TypedValue holds, 0 for a fresh one.
    resolveAttribute(attrColor, this, resolveRefs)
    data
}

val Resources.Theme.contentColor: Int get() = resolveColor(R.attr.contentColor)
val Resources.Theme.neutralDarkColor: Int get() = resolveColor(R.attr.neutralDarkColor)
