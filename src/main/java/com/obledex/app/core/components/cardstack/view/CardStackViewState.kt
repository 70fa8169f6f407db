/*
 * Closed set of three stack states, each a data-free singleton.
 */
package com.obledex.app.core.components.cardstack.view

sealed class CardStackViewState {
    object Expanded : CardStackViewState()
    object Collapsed : CardStackViewState()
    object Settling : CardStackViewState()
}
