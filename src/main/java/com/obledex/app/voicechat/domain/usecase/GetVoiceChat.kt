/*
 * Looks up a voice chat once. It takes the first snapshot of the repository's chat map and returns
 * the entry keyed by voiceChatId. Otherwise it returns the first Match-context chat whose userIds
 * equal the match players' set.
 */
package com.obledex.app.voicechat.domain.usecase

import com.obledex.app.core.business.game.model.Match
import com.obledex.app.core.business.game.model.MatchInput
import com.obledex.app.core.business.game.model.playerUserIds
import com.obledex.app.voicechat.domain.model.VoiceChat
import com.obledex.app.voicechat.domain.repository.VoiceChatRepository

import kotlinx.coroutines.flow.firstOrNull

class GetVoiceChat(private val repository: VoiceChatRepository) {

    suspend operator fun invoke(voiceChatId: String, matchInput: MatchInput?): VoiceChat? {
        // If the flow completes without emitting, the lookup returns null.
        val voiceChats = repository.listVoiceChats().firstOrNull() ?: return null
        // For a non-Match input, expectedUserIds is null, and the fallback compares each chat's
        // userIds with null.
        val match = matchInput as? Match
        val expectedUserIds = match?.playerUserIds?.toSet()

        // Fall back to a match chat whose members are exactly the match's players
        return voiceChats[voiceChatId]
            ?: voiceChats.values.firstOrNull { voiceChat ->
                voiceChat.context == VoiceChat.Context.Match && voiceChat.userIds == expectedUserIds
            }
    }
}
