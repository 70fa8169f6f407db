package com.obledex.app.game.impl

import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.application.ApplicationScope
import com.obledex.app.core.application.actorUser
import com.obledex.app.core.business.game.AbstractMatchContext
import com.obledex.app.core.business.game.MatchEvent
import com.obledex.app.core.business.game.MatchManager
import com.obledex.app.core.business.game.RemoteMatchApi
import com.obledex.app.core.business.game.model.Match
import com.obledex.app.core.business.game.model.MatchKey
import com.obledex.app.core.business.game.model.getKey
import com.obledex.app.core.business.game.sdkbridge.SdkMessageLogHandler
import com.obledex.app.core.business.gamepackage.domain.repository.GamePackageRepository
import com.obledex.app.core.logging.Logger
import com.obledex.app.core.session.api.Command
import com.obledex.app.core.session.api.Event
import com.obledex.app.core.session.api.SessionManager
import com.obledex.app.core.session.api.TypedEvent
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class DefaultMatchManager(
  private val gamePackageManager: GamePackageRepository,
  private val sessionManager: SessionManager,
  private val applicationScope: ApplicationScope,
  private val actorManager: ActorManager,
  private val messageLogHandler: SdkMessageLogHandler,
  logger: Logger
) : MatchManager {
  private val logger = logger.taggedLog("DefaultMatchManager")
  private val mutex = Mutex()
  private val matchContextMap = HashMap<MatchKey, DefaultMatchContext>()
  /**
   * Replay of 1: a late collector still receives the most recent event.
   */
  private val _events = MutableSharedFlow<MatchEvent>(1)

  /**
   * Shares the same map and mutex, so reads through matchMap are serialized with the writes here.
   */
  override val matchMap: MatchMap = MatchMap(matchContextMap = matchContextMap, mutex = mutex)
  override val matches: MutableStateFlow<Set<MatchKey>> = MutableStateFlow(setOf())

  override val events: Flow<MatchEvent> get() = _events

  private suspend fun createMatchContext(
    match: Match,
    matchKey: MatchKey,
    reload: Boolean,
    onBeforeAddProducer: (suspend (AbstractMatchContext) -> Unit)? = null
  ): DefaultMatchContext? {
    // Loaded before taking the lock, so the lock is not held during the lookup.
    val gamePackage = gamePackageManager.gamePackage(match.gameId, match.gameVersion)
    if (gamePackage == null) {
      logger.warn { "createMatchContext: unable to load game package for match $matchKey" }
      return null
    }

    val actorUser = actorUser(actorManager)
    val userId = actorUser.userId

    val matchContext: DefaultMatchContext = mutex.withLock {
      var matchContext = matchContextMap[matchKey]

      if (matchContext != null) {
        if (matchContext.isDisposed || reload) {
          matchContext = null
        }
      }

      if (matchContext == null) {
        matchContext =
          DefaultMatchContext(
            userId = userId,
            match = match,
            gamePackage = gamePackage,
            matchManager = this,
            matchMessageHandler = messageLogHandler
          )

        // Provide the next match to the context if it exists
        val nextMatch = matchMap[matchKey.getNextKey()]
        if (nextMatch != null) {
          matchContext.nextMatch.value = nextMatch
        }
        // put returns the context previously stored under this key; it is disposed so a replaced
        // context (reload or already disposed) does not keep running alongside the new one.
        matchContextMap.put(matchKey, matchContext)?.dispose()
      }

      matchContext
    }

    // Callback runs outside the lock, for both reused and new contexts
    onBeforeAddProducer?.invoke(matchContext)

    return matchContext
  }

  override suspend fun joinPoolMatch(
    matchId: String,
    round: Int,
    jewelPrice: Int?
  ): AbstractMatchContext? {
    val matchKey = MatchKey(matchId, round)
    logger.info { "joinPoolMatch: $matchKey" }
    // 1. Check if a valid matchContext already exists
    mutex.withLock {
      // A missing entry gives null, which is not false, so only a live context short-circuits the
      // remote join.
      if (matchContextMap[matchKey]?.isDisposed == false) {
        return matchContextMap[matchKey]
      }
    }

    // 2. Join the pool match remotely
    val event: Event = sessionManager(
      Command(
        name = "JoinPoolMatch",
        body = RemoteMatchApi.JoinPoolMatchData(
          matchId = matchId, round = round, jewels = jewelPrice,
        ),
      ),
      false, RemoteMatchApi.MatchCreatedData::class
    )
    // Throws ClassCastException if the event data is not MatchCreatedData.
    val result = TypedEvent(event, event.data as RemoteMatchApi.MatchCreatedData).data

    // 3. add match
    val match = result.match
    mutex.withLock {
      matches.value = matches.value.orEmpty() + match.getKey()
    }

    // 4. Create and return match context
    val matchContext = createMatchContext(match, matchKey, false) ?: return null
    _events.emit(MatchEvent.PoolMatchJoined(match))
    return matchContext
  }

  override fun removeMatchContext(matchContext: AbstractMatchContext) {
    // Launched because the mutex needs a suspending caller; the removal therefore happens
    // asynchronously, after this call returns.
    applicationScope.launch {
      logger.debug { "removeMatchContext: $matchContext" }
      val matchKey = MatchKey(matchContext.matchId, matchContext.round)
      mutex.withLock {
        // Identity check: a late removal of an old context must not evict a newer one that has
        // since replaced it under the same key.
        if (matchContextMap[matchKey] === matchContext) {
          matchContextMap.remove(matchKey)
        }
      }
    }
  }

}
