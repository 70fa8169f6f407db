/*
 * Defines the voice chat data source: observable state for the active chat, all chats and newly
 * created chats, plus suspending join, leave and list calls and a mute toggle.
 */
package com.obledex.app.voicechat.domain.repository

import com.obledex.app.voicechat.domain.model.ActiveVoiceChat
import com.obledex.app.voicechat.domain.model.VoiceChat

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

interface VoiceChatRepository {

    val activeVoiceChat: StateFlow<ActiveVoiceChat?>

    val voiceChatCreated: Flow<VoiceChat>

    val voiceChats: StateFlow<Map<String, VoiceChat>?>

    suspend fun joinVoiceChat(actorUserId: String, voiceChatId: String, context: VoiceChat.Context): VoiceChat

    fun mute(muted: Boolean)

    /**
     * userState defaults to Inactive but is nullable, so callers may also pass null explicitly.
     */
    suspend fun leaveVoiceChat(
        actorUserId: String,
        voiceChatId: String,
        userState: VoiceChat.UserState? = VoiceChat.UserState.Inactive,
    )

    /**
     * GetVoiceChat reads only the first emission of this flow, while ObserveVoiceChat maps every
     * emission.
     */
    suspend fun listVoiceChats(): Flow<Map<String, VoiceChat>>
}
