package com.obledex.app.core.components.screenswitcher.view

/**
 * Observes screen's UI state changes, e.g. keyboard being opened or closed.
 */
interface ScreenView {

    /**
     * Invoked when the keyboard height changes (i.e. soft keyboard is shown or hidden). Height of `0`
     * means the keyboard is hidden.
     */
    fun onKeyboardHeightChanged(keyboardHeight: Int) = Unit
}
