package com.obledex.app.game.impl

import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.application.actorUser
import com.obledex.app.core.business.game.MatchManager
import com.obledex.app.core.business.game.RemoteMatchApi
import com.obledex.app.core.business.game.model.Acknowledgement
import com.obledex.app.core.business.game.model.MatchKey
import com.obledex.app.core.business.game.model.merge
import com.obledex.app.core.logging.Logger
import com.obledex.app.core.session.api.Command
import com.obledex.app.core.session.api.SessionManager
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class DefaultMatchManager(
    private val sessionManager: SessionManager,
    private val actorManager: ActorManager,
    private val logger: Logger,
    private val mutex: Mutex,
) : MatchManager {

    /**
     * MatchMap receives the same mutex that guards the reads and writes below.
     */
    private val matchMap = MatchMap(mutex)

    // Sends a move acknowledgement for a known match, optionally merging it into the stored match first.
    private suspend fun acknowledgeMove(
        match: MatchKey,
        acknowledgement: Acknowledgement,
        updateMatchMap: Boolean,
        waitForEvent: Boolean = false,
    ) {
        val actor = actorManager.actorUser()
        if (updateMatchMap) {
            mutex.withLock {
                // An unknown match returns from acknowledgeMove itself, not just the lock block,
                // so no command is sent.
                val currentMatch = matchMap[match] ?: return
                val updatedAck = acknowledgement.merge(currentMatch.acknowledgement)
                // The map is written only when merge yields a different instance than the stored
                // acknowledgement.
                if (updatedAck !== currentMatch.acknowledgement) {
                    putMatch(match, currentMatch.copy(acknowledgement = updatedAck), actor.userId)
                }
            }
        } else {
            // Without a merge, the match must still be known before sending.
            mutex.withLock {
                matchMap[match] ?: return
            }
        }
        logger.info { "acknowledgeMove: $match, $acknowledgement, updateMatchMap=$updateMatchMap" }
        val command = Command(
            command = "AcknowledgeMove", data = RemoteMatchApi.AcknowledgeMoveData(
                matchId = match.matchId, round = match.round, acknowledgement = acknowledgement
            )
        )
        // Sending happens after the lock is released.
        if (waitForEvent) {
            sessionManager.invoke(command = command)
        } else {
            sessionManager.addToQueue(command = command)
        }
    }
}
