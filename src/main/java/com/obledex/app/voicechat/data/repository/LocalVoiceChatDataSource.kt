/*
 * Keeps voice chats in memory as a flow that emits each new list; writes lock one mutex so
 * concurrent read-modify-write updates are not lost.
 */
package com.obledex.app.voicechat.data.repository

import com.obledex.app.voicechat.domain.model.VoiceChat

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class LocalVoiceChatDataSource {
    private val voiceChats = MutableStateFlow<List<VoiceChat>>(emptyList())

    private val mutex = Mutex()

    fun list(): Flow<List<VoiceChat>> = voiceChats

    suspend fun update(voiceChat: VoiceChat) {
        mutex.withLock {
            // Drops any chat with the same id and appends the new one, so an updated chat moves to
            // the end.
            voiceChats.value =
                voiceChats.value
                    .filterNot {
                        it.voiceChatId == voiceChat.voiceChatId
                    }
                    .plus(voiceChat)
        }
    }

    suspend fun remove(channelName: String) {
        mutex.withLock {
            voiceChats.value =
                voiceChats.value
                    .filterNot {
                        // An unknown name gives an equal list, which the StateFlow does not
                        // re-emit.
                        it.voiceChatId == channelName
                    }
        }
    }
}
