/*
 * Copies a drawable through its constant state and mutates the copy, else returns the receiver.
 */
@file:JvmName("DrawableExtKt")

package com.obledex.app.core.android.drawable

import android.content.res.Resources
import android.graphics.drawable.Drawable

fun Drawable.copy(resources: Resources? = null): Drawable {
    return constantState?.newDrawable(resources)?.mutate() ?: this
}
