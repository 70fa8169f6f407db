/*
 * Contract for a view slot that remembers its bound Image and receives a loaded drawable with a
 * tint.
 */
package com.obledex.app.core.android.databinding

import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.view.View
import com.obledex.app.core.drawable.Image

interface ViewTarget {
    val view: View
    val currentTint: ColorStateList?
    var image: Image?

    fun onResourceReady(drawable: Drawable?, tint: ColorStateList?)
}
