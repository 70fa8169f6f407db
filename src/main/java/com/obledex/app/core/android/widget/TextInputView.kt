/*
 * Extension builders that inflate a TextInputLayout from either a single-line or a multiline
 * layout resource, optionally set its id, and run a configuration lambda on it before returning
 * it. The View variants forward to the Context ones through the view's context.
 */
package com.obledex.app.core.android.widget

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.obledex.app.ui.foundation.R
import com.google.android.material.textfield.TextInputLayout

fun Context.textInputView(
        id: Int = -1,
        viewGroup: ViewGroup? = null,
        initView: TextInputLayout.() -> Unit = {}
): TextInputLayout {
    val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    // attachToRoot is false, so viewGroup only supplies layout params and the caller must add the
    // returned view itself.
    val retVal = inflater.inflate(R.layout.text_input, viewGroup, false) as TextInputLayout
    // -1 means no id was given, which keeps whatever id the inflated layout carries.
    if (-1 != id) {
        retVal.id = id
    }
    retVal.initView()
    return retVal
}

fun View.textInputView(
        id: Int = -1,
        viewGroup: ViewGroup? = null,
        initView: TextInputLayout.() -> Unit = {}
) = context.textInputView(id, viewGroup, initView)

fun Context.multilineTextInputView(
        id: Int = -1,
        viewGroup: ViewGroup? = null,
        initView: TextInputLayout.() -> Unit = {}
): TextInputLayout {
    val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    // Same steps as textInputView; only the layout resource differs.
    val retVal = inflater.inflate(R.layout.text_input_multiline, viewGroup, false) as TextInputLayout
    if (-1 != id) {
        retVal.id = id
    }
    retVal.initView()
    return retVal
}

fun View.multilineTextInputView(
        id: Int = -1,
        viewGroup: ViewGroup? = null,
        initView: TextInputLayout.() -> Unit = {}
) = context.multilineTextInputView(id, viewGroup, initView)
