/*
 * Lambda wrappers over TextWatcher, plus helpers that place a sized compound drawable or change
 * the typeface style of a TextView.
 */
package com.obledex.app.core.android.view

import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.TextWatcher
import android.widget.TextView
import kotlin.math.roundToInt

/**
 * Registers at once and returns the watcher so it can be passed to removeTextChangedListener; the
 * callback gets a String copy of the text.
 */
fun TextView.onTextChanged(callback: (CharSequence?) -> Unit): TextWatcher {
    val textWatcher: TextWatcher = object : TextWatcher {
        override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {
            callback(charSequence?.toString())
        }
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun afterTextChanged(s: Editable?) {}
    }
    addTextChangedListener(textWatcher)
    return textWatcher
}

/**
 * Same register-and-return pattern, but fires after the edit, with the Editable's contents.
 */
fun TextView.afterTextChanged(callback: (CharSequence?) -> Unit) = object : TextWatcher {

    override fun afterTextChanged(s: Editable?) {
        callback(s?.toString())
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
}.also {
    addTextChangedListener(it)
}

fun TextView.setDrawableStart(drawable: Drawable?, size: Int? = null, paddingTop: Int = 0) = setDrawable(0, drawable, size, paddingTop)

fun TextView.setDrawable(index: Int, drawable: Drawable?, size: Int? = null, paddingTop: Int = 0) {
    // Without size the drawable is a square of the text size, e.g. textSize 42.4 px gives 42 by
    // 42, shifted down by paddingTop.
    val sz = size ?: (1.0f * textSize).roundToInt()
    drawable?.setBounds(0, paddingTop, sz, paddingTop + sz)
    val drawables = compoundDrawables
    // Indexes follow compoundDrawables order, left, top, right, bottom; the other three slots are
    // kept.
    drawables[index] = drawable
    setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3])
}

fun TextView.updateStyle(style: Int) {
    // A null typeface leaves the view unchanged.
    typeface?.let {
        typeface = Typeface.create(
            it,
            style
        )
    }
}
