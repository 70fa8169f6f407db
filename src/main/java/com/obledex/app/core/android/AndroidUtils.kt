/*
 * Wraps a colour int in a single-colour ColorStateList.
 */
package com.obledex.app.core.android

import android.content.res.ColorStateList
import androidx.annotation.ColorInt

fun @receiver:ColorInt Int.toColorStateList(): ColorStateList =
    ColorStateList.valueOf(this)
