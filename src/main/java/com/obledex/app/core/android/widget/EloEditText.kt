/*
 * Reports focus gains and losses through onFocusChanged. It does this by comparing hasFocus() with
 * the last seen value each time the drawable state changes.
 */
package com.obledex.app.core.android.widget

import android.content.Context
import android.util.AttributeSet

import androidx.annotation.AttrRes

import com.google.android.material.R
import com.google.android.material.textfield.TextInputEditText

class EloEditText @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        @AttrRes defStyleAttr: Int = R.attr.editTextStyle
) : TextInputEditText(context, attrs, defStyleAttr) {

    private var hasFocus = hasFocus()
    var onFocusChanged: (Boolean) -> Unit = {}

    override fun drawableStateChanged() {
        super.drawableStateChanged()

        val hasFocus = hasFocus()

        // Fires only on a real change, since drawable state also changes for pressed or enabled.
        if (hasFocus != this.hasFocus) {
            onFocusChanged(hasFocus)
            this.hasFocus = hasFocus
        }
    }
}
