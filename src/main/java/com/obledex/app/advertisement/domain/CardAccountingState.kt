/*
 * Holds the current match state: None when there is no match, Active wrapping a MatchInput; both
 * record a creation time from EloClock.
 */
package com.obledex.app.advertisement.domain

import com.obledex.app.core.business.game.model.Match
import com.obledex.app.core.business.game.model.MatchInput
import com.obledex.app.core.business.game.model.ackIndex
import com.obledex.app.core.business.game.model.isActive
import com.obledex.app.core.utils.EloClock

sealed class CardAccountingState {

    abstract val timestamp: Long

    data class None(
        override val timestamp: Long = EloClock.currentTimeMillis(),
    ) : CardAccountingState()

    /**
     * The timestamp default is taken at construction; copy() keeps the old value unless a new one
     * is passed.
     */
    data class Active(
        val match: MatchInput,
        val waitingForBackendMove: Boolean = false,
        override val timestamp: Long = EloClock.currentTimeMillis(),
    ) : CardAccountingState() {
        val isAccounting: Boolean get() = !isFinished

        val matchId: String get() = match.matchId

        val round: Int get() = match.round

        val isFinished: Boolean get() = match.finished

        fun ackIndex(userId: String): Int {
            // Yields -1 when match is not a Match or its ackIndex gives null.
            return (match as? Match)?.ackIndex(userId) ?: -1
        }

        fun isActive(userId: String): Boolean {
            return (match as? Match)?.isActive(userId) == true
        }
    }
}
