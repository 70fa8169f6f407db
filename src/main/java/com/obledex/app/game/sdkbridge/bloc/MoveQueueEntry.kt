/*
 * Three data-class cases give value equality and an exhaustive when to whatever drains the queue.
 * Each case wraps payloads from the SDK bridge model.
 */
package com.obledex.app.game.sdkbridge.bloc

import com.obledex.app.core.business.game.model.Match
import com.obledex.app.core.business.game.model.Move
import com.obledex.app.core.business.game.sdkbridge.AcknowledgeData
import com.obledex.app.core.business.game.sdkbridge.GameInfoData
import com.obledex.app.core.business.game.sdkbridge.MoveOutData

/** An entry of the move queue */
sealed interface MoveQueueEntry {
    data class AcknowledgeMove(
        val acknowledgeData: AcknowledgeData,
    ) : MoveQueueEntry

    data class MoveOut(
        val moveOut: MoveOutData,
    ) : MoveQueueEntry

    /**
     * The callback defaults to null, so an entry may carry no per-move hook.
     */
    data class MoveEvents(
        val match: Match,
        val gameInfo: GameInfoData,
        val callback: (suspend (Move) -> Unit)? = null,
    ) : MoveQueueEntry
}
