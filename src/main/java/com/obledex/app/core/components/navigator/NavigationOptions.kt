/*
 * Closed set of display options: a dialog with cancel and custom flags, or a modal overlay.
 */
package com.obledex.app.core.components.navigator

sealed class NavigationOptions {
    /**
     * Only isCancelable must be given, since isCustom defaults to false.
     */
    data class Dialog(
        val isCancelable: Boolean,
        val isCustom: Boolean = false
    ) : NavigationOptions()

    data object ModalOverlay : NavigationOptions()
}
