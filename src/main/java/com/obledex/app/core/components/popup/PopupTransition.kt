package com.obledex.app.core.components.popup

/**
 * Transition types for popups.
 */
enum class PopupTransition {
    /**
     * Entries come in IN/OUT pairs, one for showing and one for hiding.
     */
    FADE_IN,
    FADE_OUT,
    SLIDE_IN,
    SLIDE_OUT
}
