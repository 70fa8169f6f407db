package com.obledex.app.core.mvi

/**
 * Common actions that should be implemented within any views MVI model implementation.
 */
sealed class CommonAction {

    /**
     * Indicates that some button has been clicked within the view.
     */
    data class ButtonClicked(val id: Any): CommonAction()

    /**
     * Indicates that a back key or equivalent has been pressed.
     */
    object BackClicked : CommonAction()

}
