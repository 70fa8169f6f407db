/*
 * Contract for showing an AlertDialog description, with a Context exposed alongside.
 */
package com.obledex.app.core.components.dialog

import android.content.Context

interface DialogManager {

    val context: Context

    fun show(dialog: AlertDialog)
}
