/*
 * Mutable button description with a label, an optional callback receiving the DialogInterface, and
 * an action flag.
 */
package com.obledex.app.core.components.dialog

import android.content.DialogInterface

@AlertDialogMarker
data class DialogButton(
    var label: CharSequence = "",
    var listener: ((DialogInterface) -> Unit)? = null,
    var isActionButton: Boolean = false,
)
