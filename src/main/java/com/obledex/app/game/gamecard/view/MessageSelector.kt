/*
 * Picks the current chat message out of view-model state, returning the nullable message it holds.
 */
package com.obledex.app.game.gamecard.view

import com.obledex.app.core.business.chat.ChatMessage
import com.obledex.app.game.gamecard.viewmodel.GameCardViewModel

internal object MessageSelector : (GameCardViewModel.State) -> ChatMessage? {
    override fun invoke(state: GameCardViewModel.State) = state.message
}
