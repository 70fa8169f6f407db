/*
 * Main screen actions: expand or collapse the card stack, show open games, or report a new card
 * stack state.
 */
package com.obledex.app.ui.main

import com.obledex.app.core.components.cardstack.model.CardStackState

sealed class MainAction {

    object ExpandCardStackClicked : MainAction()

    object CollapseCardStackClicked : MainAction()

    object ShowOpenGames : MainAction()

    data class CardStackStateChanged(val state: CardStackState) : MainAction()
}
