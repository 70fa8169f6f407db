package com.obledex.app.application.initialization

import com.obledex.app.core.android.lifecycle.ApplicationLifecycle
import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.components.sound.SoundEngine
import com.obledex.app.voicechat.domain.repository.VoiceChatRepository

import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.transformLatest

import org.koin.core.KoinApplication

/**
 * Drives the app-scoped [SoundEngine] off the voice-chat presence gate. Follows
 * [ActorManager.actorUser] -> per-active-user [emitVoiceChatState] gate ->
 * [SoundEngineToggle]; music plays only when Resumed AND not in a 2+ member
 * voice chat for the active user.
 *
 * `transformLatest` on the active user id cancels the previous gate flow when the
 * actor changes, so only the current actor's voice chat is observed.
 */
internal suspend fun bindSoundToVoiceChat(
    koinApplication: KoinApplication,
    applicationLifecycle: ApplicationLifecycle,
) {
    // Resolved once up front; Koin get throws if a type is not registered.
    val soundEngine = koinApplication.koin.get<SoundEngine>()
    val voiceChatRepository = koinApplication.koin.get<VoiceChatRepository>()
    val actorManager = koinApplication.koin.get<ActorManager>()

    // Null actors are dropped, so a null actor leaves the previous user's gate running instead of
    // pausing.
    val activeUserIds = actorManager.actorUser
        .map { it?.userId }
        .filterNotNull()
        .distinctUntilChanged()

    // This outer distinctUntilChanged skips a repeat when a new actor's gate matches the previous
    // one, e.g. true then true.
    activeUserIds.transformLatest { userId ->
        emitVoiceChatState(userId, applicationLifecycle, voiceChatRepository)
    }.distinctUntilChanged()
        .collect(SoundEngineToggle(soundEngine))
}
