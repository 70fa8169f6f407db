/*
 * Keeps a map of voice chats, keyed by voice chat id, in step with the server session, and sends
 * create and update commands for them. In the block given to onSessionChanged, a coroutine in the
 * application scope loads the chats, replaces the map, and then follows session events to add,
 * replace or remove entries. observe only shows the map once it has loaded. insert and update read
 * that same map to skip a server call or to refuse one.
 */
package com.obledex.app.voicechat.data.repository

import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.application.ApplicationScope
import com.obledex.app.core.coroutines.EventChannel
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.session.api.Command
import com.obledex.app.core.session.api.SessionManager
import com.obledex.app.core.session.api.TypedEvent
import com.obledex.app.core.session.api.onSessionChanged
import com.obledex.app.core.utils.toMap
import com.obledex.app.voicechat.domain.model.VoiceChat
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch

class SessionVoiceChatDataSource(
    private val sessionManager: SessionManager,
    private val actorManager: ActorManager,
    private val applicationScope: ApplicationScope
) {
    private val logger = EloLogger()

    /**
     * Null means the chats have not loaded yet. An empty map means they loaded and none were kept.
     */
    val voiceChats = MutableStateFlow<Map<String, VoiceChat>?>(null)
    /**
     * Emits only when a created event arrives from the session. It does not emit when insert
     * returns a chat from the map.
     */
    val voiceChatCreated: MutableSharedFlow<VoiceChat> = EventChannel()

    init {
        // Starts as null, so observe() emits nothing until the server load finishes.
        voiceChats.value = null
        applicationScope.launch {
            sessionManager.onSessionChanged(this) { _ ->
                logger.debug { "session changed; loading voice chats from server" }
                val command = Command(
                    "GetVoiceChats",
                    data = RemoteVoiceChatApi.GetVoiceChatsData(
                        listOf(RemoteVoiceChatApi.VoiceChatSelectorForActor())
                    )
                )
                val event = sessionManager.invoke(command, false, RemoteVoiceChatApi.VoiceChatsData::class)
                val voiceChatsSessionData =
                    TypedEvent(event, event.data as RemoteVoiceChatApi.VoiceChatsData)
                logger.debug { "voice chats loaded: ${voiceChatsSessionData.data.voiceChats.joinToString()}" }
                // Chats for which isAnyActive() is false are dropped here. Later created and
                // updated events are stored without that check.
                voiceChats.value =
                    voiceChatsSessionData.data.voiceChats.filter { it.isAnyActive() }
                        .toMap { it.voiceChatId }

                // collect keeps suspending inside this block, so it can only start after the
                // initial load above.
                sessionManager.events.collect { event ->
                    when (val data = event.data) {
                        is RemoteVoiceChatApi.VoiceChatCreatedData -> {
                            val voiceChat = data.voiceChat
                            logger.debug { "onVoiceChatCreated: $voiceChat" }
                            // Adding a pair replaces any entry with the same id. An update to chat
                            // "a" therefore overwrites the stored "a" rather than duplicating it.
                            voiceChats.value = voiceChats.value.orEmpty() + (voiceChat.voiceChatId to voiceChat)
                            voiceChatCreated.tryEmit(voiceChat)
                        }
                        is RemoteVoiceChatApi.VoiceChatUpdatedData -> {
                            val voiceChat = data.voiceChat
                            logger.debug { "onVoiceChatUpdated: $voiceChat" }
                            voiceChats.value = voiceChats.value.orEmpty() + (voiceChat.voiceChatId to voiceChat)
                        }
                        is RemoteVoiceChatApi.VoiceChatDeletedData -> {
                            val voiceChat = data.voiceChat
                            logger.debug { "onVoiceChatDeleted: $voiceChat" }
                            // Removing an id that is not in the map leaves the map unchanged.
                            voiceChats.value = voiceChats.value.orEmpty() - voiceChat.voiceChatId
                        }
                    }
                }
            }
        }
    }

    suspend fun observe(): Flow<Map<String, VoiceChat>> = voiceChats.filterNotNull()

    suspend fun insert(
        voiceChatId: String,
        context: VoiceChat.Context
    ): VoiceChat {
        // Before the first load, orEmpty makes every id a miss, so the create command is sent even
        // if the chat exists on the server.
        val voiceChat = voiceChats.value.orEmpty()[voiceChatId]
        if (voiceChat != null) {
            return voiceChat
        }

        val command = Command(
            "CreateVoiceChat",
            data = RemoteVoiceChatApi.CreateVoiceChatData(
                voiceChatId = voiceChatId,
                context = context
            )
        )
        val event = sessionManager.invoke(command, false, RemoteVoiceChatApi.VoiceChatCreatedData::class)
        val voiceChatCreatedEvent =
            TypedEvent(event, event.data as RemoteVoiceChatApi.VoiceChatCreatedData)

        // The map is not changed here; it only changes through the session event collector.
        return voiceChatCreatedEvent.data.voiceChat
    }

    suspend fun update(
        voiceChatId: String,
        attributes: RemoteVoiceChatApi.ClientUpdatableUserAttributes
    ): VoiceChat? {
        // An id missing from the map, or a map that has not loaded yet, returns null without
        // sending a command.
        voiceChats.value.orEmpty()[voiceChatId] ?: return null
        val command = Command(
            "UpdateVoiceChatUser",
            data = RemoteVoiceChatApi.UpdateVoiceChatUserData(
                voiceChatId = voiceChatId,
                update = attributes
            )
        )
        // Either an updated or a deleted event is accepted as the reply to this command.
        val updatedEvent = sessionManager.invoke(
            command,
            false,
            RemoteVoiceChatApi.VoiceChatUpdatedData::class,
            RemoteVoiceChatApi.VoiceChatDeletedData::class
        )
        logger.debug { "update: received event ${updatedEvent::class.java.simpleName}" }
        return when (val data = updatedEvent.data) {
            is RemoteVoiceChatApi.VoiceChatUpdatedData -> {
                data.voiceChat
            }
            is RemoteVoiceChatApi.VoiceChatDeletedData -> {
                // A deleted reply gives the same null result as an unknown id.
                null
            }
            else -> {
                // Any other event data type is treated as a failure and thrown to the caller.
                throw IllegalArgumentException("unable to update voice chat #$voiceChatId")
            }
        }
    }
}
