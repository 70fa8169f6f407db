/*
 * Mutable alert-dialog description, filled in through lambda receivers: title, message, two
 * optional buttons and a dismiss callback.
 */
package com.obledex.app.core.components.dialog

@AlertDialogMarker
data class AlertDialog(
    var title: CharSequence? = null,
    var message: CharSequence? = null,
    var positiveButton: DialogButton? = null,
    var negativeButton: DialogButton? = null,
    var onDismiss: (() -> Unit)? = null,
) {

    /**
     * Only builds the button, so the caller must assign the result to positiveButton or
     * negativeButton.
     */
    inline fun button(init: DialogButton.() -> Unit): DialogButton {
        val button = DialogButton()
        button.init()
        return button
    }
}
