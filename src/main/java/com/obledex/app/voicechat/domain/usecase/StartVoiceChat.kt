package com.obledex.app.voicechat.domain.usecase

import com.obledex.app.core.android.lifecycle.EloActivity
import com.obledex.app.core.android.lifecycle.EloPermission
import com.obledex.app.voicechat.domain.model.VoiceChat
import com.obledex.app.voicechat.domain.repository.VoiceChatRepository
import kotlin.coroutines.cancellation.CancellationException

class StartVoiceChat(
    private val repository: VoiceChatRepository,
    private val eloActivity: EloActivity,
) {

    sealed class Result {
        object MissingPermission : Result()
        data class Joined(val voiceChat: VoiceChat) : Result()
        data class Error(val throwable: Throwable? = null) : Result()
    }

    /**
     * Microphone permission is requested before joining. A refusal returns MissingPermission
     * without calling the repository, and any throwable from the join other than cancellation is
     * returned as Error rather than rethrown.
     */
    suspend operator fun invoke(actorUserId: String, voiceChatId: String, context: VoiceChat.Context): Result {
        val permissionGranted = eloActivity.requestPermissions(EloPermission.RecordAudio)
        if (!permissionGranted) return Result.MissingPermission

        return try {
            val voiceChat = repository.joinVoiceChat(actorUserId, voiceChatId, context)
            Result.Joined(voiceChat)
        } catch (e: CancellationException) {
            throw e
        } catch (t: Throwable) {
            Result.Error(t)
        }
    }
}
