package com.obledex.app.game.impl

import com.obledex.app.core.LruSet
import com.obledex.app.core.business.game.MatchManager
import com.obledex.app.core.business.game.RemoteMatchApi
import com.obledex.app.core.business.game.model.Acknowledgement
import com.obledex.app.core.business.game.model.Match
import com.obledex.app.core.business.game.model.MatchKey
import com.obledex.app.core.business.game.model.key
import com.obledex.app.core.logging.Logger
import com.obledex.app.core.session.api.AckData
import com.obledex.app.core.session.api.Command
import java.util.concurrent.CancellationException
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class DefaultMatchManager(
    private val remoteMatchApi: RemoteMatchApi,
    private val userContext: UserContext,
    private val matchContextFactory: MatchContextFactory,
    private val obledexLibContext: ObledexLibContext,
    private val logger: Logger,
) : MatchManager {

    private val mutex = Mutex()
    private val matchMap = MatchMap()
    private val matchContextMap = HashMap<MatchKey, DefaultMatchContext>()
    internal val commandQueue = MatchCommandQueue(
        remoteMatchApi = remoteMatchApi,
        logger = logger,
        obledexLibContext = obledexLibContext,
    )

    /**
     * Holds only the ten most recently acknowledged keys.
     */
    private val acknowledged = LruSet<MatchKey>(max = 10)

    // Quits the match unless it is unknown and not forced; at the end of a series the next round is quit too.
    private suspend fun quitMatch(
        match: MatchKey,
        reason: RemoteMatchApi.QuitReason,
        nextMatchId: String?,
        description: String?,
        force: Boolean,
    ) {
        // The lock covers only this membership check and is released before the remote QuitMatch
        // call, so other match operations are not blocked while it waits.
        val known = mutex.withLock {
            force || matchMap.containsKey(match) || matchContextMap.containsKey(match)
        }
        if (!known) {
            return
        }
        logger.info { "quitMatch: reason=$reason, nextMatchId=$nextMatchId" }
        val data = RemoteMatchApi.QuitMatchData(
            match.matchId,
            match.round,
            reason,
            nextMatchId,
            description,
        )
        val event = invokeCommand(
            match,
            Command(
                name = "QuitMatch",
                data = data,
            ),
            arrayOf(
                AckData::class,
                RemoteMatchApi.MoveProcessedData::class,
                RemoteMatchApi.MatchUpdatedData::class,
            ),
        )
        // Acknowledging, removing and forwarding the quit event run in one locked block, so no
        // other caller sees the match between these steps.
        mutex.withLock {
            invokeAcknowledgeResult(match)
            removeMatch(match)
            invokeInMatchContext(match) { context ->
                context.onEvent(event)
            }
        }
        // Ending a series also quits the next round, but only if it is still tracked. This repeats
        // round by round while each next key is known.
        if (reason == RemoteMatchApi.QuitReason.EndSeries) {
            val nextKey = match.nextKey
            val nextKnown = mutex.withLock {
                matchMap.containsKey(nextKey) || matchContextMap.containsKey(nextKey)
            }
            if (nextKnown) {
                quitMatch(nextKey, RemoteMatchApi.QuitReason.EndSeries, null, null)
            }
        }
    }

    override suspend fun acknowledgeResult(matchKey: MatchKey): Acknowledgement? {
        val match = mutex.withLock {
            matchMap[matchKey]
        }
        if (match != null) {
            return acknowledgeResult(match)
        }
        return null
    }

    override suspend fun acknowledgeResult(match: Match): Acknowledgement? {
        val removedMatch = mutex.withLock {
            // The key is marked as acknowledged even when the match is no longer tracked.
            acknowledged += match.key
            removeMatch(match.key)
        }
        // Only the call that actually removed the match sends AcknowledgeResult, so concurrent
        // calls for one match send it at most once.
        if (removedMatch != null) {
            logger.info { "acknowledgeResult: key=${removedMatch.key}" }
            invokeAcknowledgeResult(removedMatch.key)
            return null
        }
        return null
    }

    /**
     * Marks the key itself, so quits are recorded as acknowledged too.
     */
    private fun invokeAcknowledgeResult(matchKey: MatchKey) {
        acknowledged += matchKey
        try {
            commandQueue.execute(
                matchKey = matchKey,
                command = Command(
                    name = "AcknowledgeResult",
                    data = RemoteMatchApi.AcknowledgeResultData(
                        matchId = matchKey.matchId,
                        round = matchKey.round,
                    )
                ),
                returnTypes = arrayOf(
                    AckData::class,
                ),
                eventListener = {},
            )
        } catch (e: Throwable) {
            // Failures are logged, except cancellation, which is caught without logging.
            if (e !is CancellationException) {
                logger.error(e) { "unable to acknowledge result" }
            }
        }
    }

}
