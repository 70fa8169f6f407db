/*
 * Reads the size, style, colour, font family and letter spacing of a TextAppearance style once, at
 * construction, and later applies them to a TextPaint. updateDrawState resolves the typeface on
 * the spot and reports the result through FontCallback before it returns, calling exactly one of
 * its two methods.
 */
package com.obledex.app.core.android.resources

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.text.TextPaint
import androidx.annotation.StyleRes
import androidx.core.content.res.ResourcesCompat

/**
 * The text attributes of a TextAppearance style, applied to a [TextPaint].
 */
class TextAppearance(context: Context, @StyleRes id: Int) {

    /**
     * Called synchronously from updateDrawState, once per call.
     */
    interface FontCallback {
        fun onFontRetrieved(typeface: Typeface)
        fun onFontRetrievalFailed()
    }

    val textSize: Float
    val textStyle: Int
    val textColor: ColorStateList?
    val letterSpacing: Float
    private val fontFamilyResourceId: Int
    private val fontFamily: String?

    init {
        // obtainStyledAttributes needs the attributes in ascending id order.
        val array = context.obtainStyledAttributes(id, ATTRS)
        // Indexes follow the order of ATTRS: 0 size, 1 style, 2 colour, 3 font family, 4 letter
        // spacing.
        try {
            textSize = array.getDimension(0, 0f)
            textStyle = array.getInt(1, Typeface.NORMAL)
            textColor = array.getColorStateList(2)
            // Index 3 is read twice: once as a font resource id and once as a family name;
            // updateDrawState prefers the resource.
            fontFamilyResourceId = array.getResourceId(3, 0)
            fontFamily = array.getString(3)
            letterSpacing = array.getFloat(4, 0f)
        } finally {
            // The TypedArray is recycled even if a read throws.
            array.recycle()
        }
    }

    fun updateDrawState(context: Context, textPaint: TextPaint, callback: FontCallback) {
        // A size of 0, meaning none in the style, leaves the paint's current size.
        if (textSize > 0f) textPaint.textSize = textSize
        // The colour follows the paint's drawable state, so pressed or disabled states pick theirs
        // from the list; with no textColor the text is black.
        textPaint.color = textColor?.getColorForState(textPaint.drawableState, textColor.defaultColor) ?: Color.BLACK
        textPaint.letterSpacing = letterSpacing
        val typeface = when {
            // A font resource that fails to load turns into null and the failure callback, not an
            // exception.
            fontFamilyResourceId != 0 -> try {
                ResourcesCompat.getFont(context, fontFamilyResourceId)
            } catch (e: Exception) {
                null
            }
            fontFamily != null -> Typeface.create(fontFamily, textStyle)
            else -> Typeface.defaultFromStyle(textStyle)
        }
        if (typeface == null) {
            callback.onFontRetrievalFailed()
            return
        }
        // The resolved family is wrapped again with textStyle, so bold or italic also applies to
        // resource fonts.
        textPaint.typeface = Typeface.create(typeface, textStyle)
        callback.onFontRetrieved(typeface)
    }

    private companion object {
        val ATTRS = intArrayOf(
            android.R.attr.textSize,
            android.R.attr.textStyle,
            android.R.attr.textColor,
            android.R.attr.fontFamily,
            android.R.attr.letterSpacing,
        )
    }
}
