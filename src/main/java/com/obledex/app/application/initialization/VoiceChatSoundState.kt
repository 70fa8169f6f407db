package com.obledex.app.application.initialization

import com.obledex.app.core.android.lifecycle.ApplicationLifecycle
import com.obledex.app.voicechat.domain.repository.VoiceChatRepository

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.map

/**
 * Emits the music-play gate (Resumed && !inVoiceChat) for [userId]. A voice chat is
 * active when its member list has 2+ entries and contains [userId].
 */
internal suspend fun FlowCollector<Boolean>.emitVoiceChatState(
    userId: String,
    lifecycle: ApplicationLifecycle,
    repository: VoiceChatRepository,
) {
    // A null chat or one-member chat counts as not in voice chat, so members [userId] alone keeps
    // music playing.
    val inVoiceChat = repository.activeVoiceChat
        .map { chat -> chat != null && chat.members.size >= 2 && chat.members.contains(userId) }
        .distinctUntilChanged()

    // combine emits nothing until both lifecycle and inVoiceChat have emitted once.
    emitAll(
        combine(lifecycle, inVoiceChat) { state, active ->
            isResumedAndNotInVoiceChat(state, active)
        }
    )
}
