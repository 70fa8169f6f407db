/*
 * Shows a snackbar from a resource id or from text; both overloads default duration to
 * LengthShort.
 */
package com.obledex.app.core.components.snackbar

interface SnackbarManager {
    fun show(resId: Int, duration: Int = LengthShort)
    fun show(text: CharSequence, duration: Int = LengthShort)

    companion object {
        const val LengthShort = 2500
    }
}
