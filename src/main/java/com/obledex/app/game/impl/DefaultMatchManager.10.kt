package com.obledex.app.game.impl

import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.application.actorUser
import com.obledex.app.core.business.game.AbstractMatchContext
import com.obledex.app.core.business.game.MatchManager
import com.obledex.app.core.business.game.RemoteMatchApi.ClientUpdatableMatchAttributes
import com.obledex.app.core.business.game.RemoteMatchApi.MatchUpdatedData
import com.obledex.app.core.business.game.RemoteMatchApi.UpdateMatchData
import com.obledex.app.core.business.game.model.Match
import com.obledex.app.core.business.game.model.MatchKey
import com.obledex.app.core.business.game.model.key
import com.obledex.app.core.business.game.sdkbridge.SdkMessageLogHandler
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.session.api.Command
import com.obledex.app.core.session.api.TypedEvent
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class DefaultMatchManager(
    private val actorManager: ActorManager,
    private val messageLogHandler: SdkMessageLogHandler,
    private val mutex: Mutex,
) : MatchManager {

    private val matchContextMap = HashMap<MatchKey, DefaultMatchContext>()
    internal val commandQueue = MatchCommandQueue()
    /**
     * Null until the first context is created with updateMatchMap set, which lets collectors tell
     * "not loaded" from an empty set.
     */
    val matches = MutableStateFlow<Set<MatchKey>?>(null)

    private suspend fun createMatchContext(
        key: MatchKey,
        match: Match,
        gamePackage: GamePackage,
        updateMatchMap: Boolean = true,
        callback: (suspend (AbstractMatchContext) -> Unit)? = null
    ): AbstractMatchContext {
        val actorUserId = actorManager.actorUser().userId
        val matchKey = match.key
        // Reuse a cached context unless it has been disposed.
        val matchContext = mutex.withLock {
            val oldMatchContext = matchContextMap[key]
            if (oldMatchContext == null || oldMatchContext.isDisposed()) {
                DefaultMatchContext(
                    actorUserId,
                    match,
                    gamePackage,
                    this,
                    messageLogHandler,
                ).also { matchContextMap[key] = it }
            } else oldMatchContext
        }
        // The callback runs outside the lock and before the key is added to matches, so collectors
        // of matches only see it once the callback has returned.
        callback?.invoke(matchContext)
        if (updateMatchMap) {
            mutex.withLock {
                // The copy passed to putMatch always has localState cleared; the context keeps the
                // full match.
                val matchCopy = match.copy(localState = null)
                putMatch(matchKey, matchCopy, actorUserId)
                // Set union, so creating a context again for the same key leaves the set
                // unchanged.
                matches.value = (matches.value ?: emptySet()) + matchKey
            }
        }

        return matchContext
    }

    override suspend fun updateMatch(matchId: String, round: Int, update: ClientUpdatableMatchAttributes): Match {
        val matchKey = MatchKey(matchId, round)
        val event = commandQueue(
            matchKey,
            Command(
                name = "UpdateMatch",
                data = UpdateMatchData(matchId, round, update),
            ),
            MatchUpdatedData::class,
        )
        // The cast relies on commandQueue returning the event type it was given, MatchUpdatedData.
        return TypedEvent(event, event.data as MatchUpdatedData).data.match
    }

}
