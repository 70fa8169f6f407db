/*
 * Derives display values from a GamePackage: a left-to-right toolbar gradient from its two
 * background colors, and a description built from its tags.
 */
package com.obledex.app.core.utils

import android.content.Context
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.models.Gradient
import com.obledex.app.core.models.GradientOrientation

val GamePackage.toolbarGradient: Gradient
    get() {
        return Gradient(backgroundColor, secondaryBackgroundColor, GradientOrientation.LEFT_TO_RIGHT)
    }

fun GamePackage.description(context: Context): String {
    return tags.asString(context)
}
