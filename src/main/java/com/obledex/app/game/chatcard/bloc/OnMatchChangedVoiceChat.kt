/*
 * Applies a match change by handing the held voice chat to the state's update and returning its
 * result.
 */
package com.obledex.app.game.chatcard.bloc

import com.obledex.app.voicechat.domain.model.VoiceChat

class OnMatchChangedVoiceChat internal constructor(
        private val voiceChat: VoiceChat,
) {

    suspend operator fun invoke(
            state: ChatCardState,
    ) = state.update(voiceChat = voiceChat)
}
