/*
 * Streams a voice chat by mapping every emission of the repository's chat map. Each emission
 * yields the chat keyed by voiceChatId, or a Match-context chat whose userIds equal the match
 * players' set, or null.
 */
package com.obledex.app.voicechat.domain.usecase

import com.obledex.app.core.business.game.model.Match
import com.obledex.app.core.business.game.model.MatchInput
import com.obledex.app.core.business.game.model.playerUserIds
import com.obledex.app.voicechat.domain.model.VoiceChat
import com.obledex.app.voicechat.domain.repository.VoiceChatRepository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class ObserveVoiceChat(private val repository: VoiceChatRepository) {

    suspend operator fun invoke(voiceChatId: String, matchInput: MatchInput? = null): Flow<VoiceChat?> {
        val match = matchInput as? Match
        // This is computed once per invoke, so later changes to the match are not reflected in the
        // flow.
        val expectedUserIds = match?.playerUserIds?.toSet()

        // The repository flow is obtained when invoke runs, not when the result is collected.
        return repository.listVoiceChats().map { voiceChats ->
            // Fall back to a match chat whose members are exactly the match's players
            voiceChats[voiceChatId]
                ?: expectedUserIds?.let { userIds ->
                    voiceChats.values.firstOrNull { voiceChat ->
                        voiceChat.context == VoiceChat.Context.Match && voiceChat.userIds == userIds
                    }
                }
        }
    }
}
