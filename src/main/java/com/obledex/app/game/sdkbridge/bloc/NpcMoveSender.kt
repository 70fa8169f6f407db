/*
 * Forwards each move to the game as MESSAGE_MOVE_IN. When the move is the NPC's and the shared
 * delayFirstMove flag is set, it first waits a random delay. The flag is cleared after that single
 * wait, so later NPC moves are sent at once.
 */
package com.obledex.app.game.sdkbridge.bloc

import com.obledex.app.core.business.game.model.Match
import com.obledex.app.core.business.game.model.Move
import com.obledex.app.core.business.game.sdkbridge.MoveInData
import com.obledex.app.game.sdkbridge.MessageType
import kotlin.jvm.internal.Ref
import kotlin.random.Random
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.delay

private class NpcMoveSender(
    private val npcPlayerIndex: Int?,
    private val delayFirstMove: Ref.BooleanRef,
    private val bridge: AbstractSdkBridge,
    private val match: Match,
) : suspend (Move) -> Unit {
    override suspend operator fun invoke(move: Move) {
        when {
            move.playerIndex == npcPlayerIndex && delayFirstMove.element -> {
                // The draw is 1500–3999 ms for tictactoe and 2000–4999 ms otherwise, because until
                // is exclusive; the draw is passed to onDelayNpcMove, and its return value is what
                // gets waited.
                val delayDuration = when (match.gameId) {
                    "tictactoe" -> Random.nextInt(
                        from = 1500,
                        until = 4000,
                    ).milliseconds
                    else -> Random.nextInt(
                        from = 2000,
                        until = 5000,
                    ).milliseconds
                }.let { duration -> bridge.onDelayNpcMove(duration) }

                bridge.logger.debug(marker = bridge.marker) { "delaying move by $delayDuration" }
                delay(delayDuration)
                delayFirstMove.element = false
            }
        }

        bridge.logger.debug(marker = bridge.marker) { "sending move $move" }
        bridge.sendMessage(
            MessageType.MESSAGE_MOVE_IN,
            MoveInData(move),
        )
    }
}
