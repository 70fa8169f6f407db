/*
 * Sets only the voice chat on a loaded state, and a null value clears it.
 */
package com.obledex.app.game.chatcard.bloc

import com.obledex.app.voicechat.domain.model.VoiceChat

private class VoiceChatStateUpdate(
    private val voiceChat: VoiceChat?,
) {

    suspend operator fun invoke(
        loaded: ChatCardState.Loaded,
    ): ChatCardState {
        return loaded.copy(voiceChat = voiceChat)
    }
}
