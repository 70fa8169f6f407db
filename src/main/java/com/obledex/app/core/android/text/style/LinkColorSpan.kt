package com.obledex.app.core.android.text.style

import android.text.TextPaint
import android.text.style.CharacterStyle
import android.text.style.UpdateAppearance

/**
 * Holds a custom link color property.
 *
 * This allows a link to override the default colour, i.e. colours from the theme.
 */
class LinkColorSpan(color: Int): UpdateAppearance, CharacterStyle() {
    val linkColor: Int = color

    override fun updateDrawState(textPaint: TextPaint) {
        // Only the paint's linkColor is set, which link styles read when drawing. The normal text
        // color is left unchanged.
        textPaint.linkColor = linkColor
    }
}
