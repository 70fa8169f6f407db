/*
 * Reads the unread-messages flag from view-model state; the result type is nullable.
 */
package com.obledex.app.game.gamecard.view

import com.obledex.app.game.gamecard.viewmodel.GameCardViewModel

internal object HasUnreadMessagesSelector : (GameCardViewModel.State) -> Boolean? {
    override fun invoke(state: GameCardViewModel.State) = state.hasUnreadMessages
}
