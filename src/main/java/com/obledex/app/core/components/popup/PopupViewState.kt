package com.obledex.app.core.components.popup

/**
 * View state for the centralized popup system.
 * Holds the list of active popups.
 */
data class PopupViewState(
    val popups: List<Popup> = emptyList()
)
