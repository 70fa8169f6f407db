/*
 * Gets the voice-chat id from view-model state, or null when voiceChat is null.
 */
package com.obledex.app.game.gamecard.view

import com.obledex.app.game.gamecard.viewmodel.GameCardViewModel

internal object VoiceChatIdSelector : (GameCardViewModel.State) -> String? {
    override fun invoke(state: GameCardViewModel.State) = state.voiceChat?.voiceChatId
}
