/*
 * Reacts to the game's active flag: true resumes the match's sound streams and sends MESSAGE_RUN,
 * while false pauses them and sends MESSAGE_PAUSE.
 */
package com.obledex.app.game.sdkbridge.bloc

import com.obledex.app.core.business.game.MatchContext
import com.obledex.app.core.business.game.id
import com.obledex.app.game.sdkbridge.MessageType

private class GameReadyStreamLambda(
    private val bridge: AbstractSdkBridge,
) : suspend (Boolean) -> Unit {
    override suspend fun invoke(active: Boolean) {
        when {
            active -> {
                // Throws if matchContext is not a MatchContext; with no soundEngine, only the
                // message goes out.
                bridge.soundEngine?.resumeStreams((bridge.matchContext as MatchContext).id)
                bridge.sendMessage(MessageType.MESSAGE_RUN)
            }
            else -> {
                bridge.soundEngine?.pauseStreams((bridge.matchContext as MatchContext).id)
                bridge.sendMessage(MessageType.MESSAGE_PAUSE)
            }
        }
    }
}
