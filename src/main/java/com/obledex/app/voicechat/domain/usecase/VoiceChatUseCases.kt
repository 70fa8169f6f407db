/*
 * Bundles the voice chat operations as function-typed properties, so callers can observe all
 * chats, a single chat or the active chat and leave a chat.
 */
package com.obledex.app.voicechat.domain.usecase

import com.obledex.app.voicechat.domain.model.ActiveVoiceChat
import com.obledex.app.voicechat.domain.model.VoiceChat
import kotlinx.coroutines.flow.Flow

interface VoiceChatUseCases {

    val observeVoiceChats: suspend () -> Flow<Map<String, VoiceChat>>
    val observeVoiceChat: ObserveVoiceChat
    val observeActiveVoiceChat: suspend () -> Flow<ActiveVoiceChat?>

    val leaveVoiceChat: suspend (actorUserId: String, voiceChatId: String) -> Unit
}
