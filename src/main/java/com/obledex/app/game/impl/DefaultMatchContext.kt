/*
 * Keeps the live state of one match round and sends its moves, acknowledgements, quits and round
 * limits to MatchManager, publishing the state through the match flow. Updates from
 * onMatchUpdated, onMoveProcessed and loads all go through the inherited updateMatch. Its lambda
 * returns either the merged match or null after scheduling a full reload. onError sorts failures
 * into four cases: cancelled move transactions are retried after a random delay, deletions and
 * repeated errors set the error flow and cancel pending commands, and other failures lead to a
 * reload. Disposal removes the context from MatchManager and disposes its coroutine scope.
 */
package com.obledex.app.game.impl

import com.obledex.app.core.business.game.AbstractMatchContext
import com.obledex.app.core.business.game.MatchManager
import com.obledex.app.core.business.game.RemoteMatchApi
import com.obledex.app.core.business.game.domain.errors.DuplicateMoveException
import com.obledex.app.core.business.game.domain.errors.MatchDeletedException
import com.obledex.app.core.business.game.domain.errors.MoveTransactionCancelledException
import com.obledex.app.core.business.game.model.Acknowledgement
import com.obledex.app.core.business.game.model.Match
import com.obledex.app.core.business.game.model.MatchKey
import com.obledex.app.core.business.game.model.Move
import com.obledex.app.core.business.game.model.createAcknowledgement
import com.obledex.app.core.business.game.model.hasMissingMoves
import com.obledex.app.core.business.game.model.hasUnseenMoves
import com.obledex.app.core.business.game.model.isActive
import com.obledex.app.core.business.game.model.isNewerThan
import com.obledex.app.core.business.game.model.key
import com.obledex.app.core.business.game.model.merge
import com.obledex.app.core.business.game.loadMatchWithMoves
import com.obledex.app.core.business.game.sdkbridge.MoveOutData
import com.obledex.app.core.business.game.sdkbridge.SdkMessageLogHandler
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.coroutines.DisposableCoroutineScope
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Logger
import com.obledex.app.core.utils.AutoCancelJobDelegate
import com.obledex.app.core.utils.Disposable
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import java.util.concurrent.atomic.AtomicReference

class DefaultMatchContext(
  private val actorUserId: String,
  match: Match,
  gamePackage: GamePackage,
  private val matchManager: MatchManager,
  messageLogHandler: SdkMessageLogHandler? = null
) : AbstractMatchContext(
  match.matchId, match.round, match.challengeId, gamePackage, messageLogHandler
) {

  /**
   * A SupervisorJob stops one failed retry or reload coroutine from cancelling the other
   * coroutines in this scope.
   */
  private val coroutineScope = DisposableCoroutineScope(SupervisorJob() + CoroutineName("default_match_context"))

  /**
   * reloadMatch assigns this each time it starts a background load.
   */
  private var loadingJob: Job? by AutoCancelJobDelegate()
  /**
   * Maps a move index to the next retry attempt number for cancelled transactions; it is read and
   * written only while holding mutex.
   */
  private val processMoveCount = mutableMapOf<Int, Int>()

  override val logger: Logger = EloLogger()
  override val match: MutableStateFlow<Match> = MutableStateFlow(match)
  override val error: MutableStateFlow<Throwable?> = MutableStateFlow(null)

  /**
   * Despite its name, this holds the match that was current at the previous generic error, not the
   * error itself.
   */
  private val lastError: AtomicReference<Match?> = AtomicReference(null)

  init {
    logger.debug(marker = marker) { "init: $match" }
    // The disposed flag keeps removal from MatchManager to a single call, even if dispose runs
    // more than once.
    disposable.add(object : Disposable {
      private var disposed = false
      override val isDisposed: Boolean get() = disposed
      override fun dispose() {
        if (disposed) return
        disposed = true
        logger.debug(marker = marker) { "removing match context from MatchManager" }
        matchManager.removeMatchContext(this@DefaultMatchContext)
      }
    })
    disposable.add(coroutineScope)
  }

  override fun emitMatch(match: Match) {
    logger.debug(marker = marker) { "emitMatch: $match" }
    this.match.value = match
  }

  override fun onError(error: Throwable) {
    if (error is CommandCancelledException) {
      logger.info(error, marker) { "command has been cancelled" }
    } else if (error is MoveTransactionCancelledException) {
      logger.info(error, marker) { "transaction canceled" }
      coroutineScope.launch {
        // Retries the move after a random delay; gives up once a move index has been retried three times.
        var attempts = 0
        mutex.withLock {
          // For move index 5, the first cancellation finds no entry, so attempts is 1 and 2 is
          // stored. The second and third cancellations read 2 and 3. The fourth reads 4, which is
          // greater than 3, so the move is abandoned.
          attempts = processMoveCount[error.move.index] ?: 1
          processMoveCount[error.move.index] = attempts + 1
        }
        if (attempts > 3) {
          logger.warn(marker = marker) { "transaction canceled -> unable to retry move" }
          this@DefaultMatchContext.error.value = error
          matchManager.cancelCommands(key)
        } else {
          // Spreads each retry uniformly over 0 to 2000 ms.
          val delayMs = (Math.random() * 2000).toDuration(DurationUnit.MILLISECONDS)
          delay(delayMs)
          matchManager.processMove(error.match, error.move, error.acknowledgement)
        }
      }
    } else if (error is MatchDeletedException) {
      logger.info(error, marker) { error::class.java.simpleName }
      this.error.value = error
      matchManager.cancelCommands(key)
    } else {
      val currentMatch = currentMatch
      // A second error while the match is still unchanged is treated as unrecoverable.
      val lastMatch = lastError.getAndSet(currentMatch)
      // The check uses Match equality. If nothing changed since the previous error, reloading
      // again would meet the same state, so the failure is surfaced instead.
      if (lastMatch == currentMatch) {
        logger.warn(error, marker) { "onError: encountered unrecoverable error" }
        this.error.value = error
        matchManager.cancelCommands(key)
      } else if (currentMatch.hasUnseenMoves) {
        coroutineScope.launch {
          logger.info(error, marker) { "${error::class.java.simpleName}: has unseen moves -> ack'ing and reloading match" }
          // Unseen moves are acknowledged first, so the reload that follows reads the match after
          // that acknowledgement.
          matchManager.acknowledgeMove(currentMatch.key, currentMatch.createAcknowledgement(), true)
          reloadMatch(true)
        }
      } else {
        logger.info(error, marker) { "${error::class.java.simpleName}" }
        // A DuplicateMoveException triggers a reload that leaves the loadstamp untouched; every
        // other error here updates it.
        reloadMatch(error !is DuplicateMoveException)
      }
    }
  }

  private fun reloadMatch(updateLoadstamp: Boolean = false) {
    logger.info(marker = marker) { "reloadMatch: updateLoadstamp=$updateLoadstamp" }
    // Launching the load lets non-suspending callers such as onError request a reload. If the
    // match is not found, the null result leaves the state as it is.
    loadingJob = coroutineScope.launch {
      matchManager.loadMatchWithMoves(key)?.let { onMatchLoaded(it, updateLoadstamp) }
    }
  }

  /**
   * Unlike reloadMatch, this suspends until the load finishes, always updates the loadstamp and
   * returns this context.
   */
  override suspend fun reload(): AbstractMatchContext = also {
    logger.info(marker = marker) { "reloading match" }
    matchManager.loadMatchWithMoves(key)?.let { onMatchLoaded(it, updateLoadstamp = true) }
  }

  internal fun onMatchAccepted() {
    matchAccepted.onSuccess(true)
  }

  internal suspend fun onMatchUpdated(updatedMatch: Match) {
    updateMatch { match ->
      if (updatedMatch.isNewerThan(match)) {
        logger.info(marker = marker) { "onMatchUpdated: $match <> $updatedMatch -> loading match with moves" }
        reloadMatch()
        null
      } else {
        logger.debug(marker = marker) { "onMatchUpdated: $updatedMatch" }
        val mergedMatch = match.merge(updatedMatch)
        // The returned pair is logged with its first value as the player and its second as the
        // move index.
        val indexAndPlayer = mergedMatch.hasMissingMoves()
        if (indexAndPlayer != null) {
          logger.error(MoveIsMissingError("onMatchUpdated: $mergedMatch has missing move for player ${indexAndPlayer.first} at index ${indexAndPlayer.second}"), marker) {
            "onMatchUpdated: $mergedMatch has missing move for player ${indexAndPlayer.first} at index ${indexAndPlayer.second}: ${mergedMatch.moves?.joinToString()}"
          }
          reloadMatch()
          null
        } else mergedMatch
      }
    }
  }

  override suspend fun onMoveProcessed(
    processedMatch: Match,
    processedMoves: List<Move>?
  ) {
    updateMatch { match ->
      logger.debug(marker = marker) {
        "onMoveProcessed: ${processedMoves?.takeIf { it.isNotEmpty() }?.joinToString() ?: "<empty>"}: $processedMatch"
      }
      // The processed moves are merged together with the processed match, so the result can be
      // checked for gaps before it is accepted.
      val mergedMatch = match.merge(processedMatch, processedMoves)
      val indexAndPlayer = mergedMatch.hasMissingMoves()
      if (indexAndPlayer != null) {
        logger.error(MoveIsMissingError("onMoveProcessed: has missing move for player ${indexAndPlayer.first} at index ${indexAndPlayer.second}. moveCount=${processedMatch.moveCount}, moves.size=${mergedMatch.moves?.size}"), marker) {
          "onMoveProcessed: has missing move for player ${indexAndPlayer.first} at index ${indexAndPlayer.second}. moveCount=${processedMatch.moveCount}, moves.size=${mergedMatch.moves?.size}"
        }
        // The loadstamp is updated only when merging would change whether actorUserId is the
        // active player, comparing the state before the merge with the merged state.
        reloadMatch(match.isActive(actorUserId) != mergedMatch.isActive(actorUserId))
        null
      } else mergedMatch
    }
  }

  internal suspend fun onMatchQuit() {
    // The finished copy is both stored as the match and published to result.
    updateMatch { match -> match.copy(finished = true).also { result.value = it } }
  }

  internal suspend fun onMatchDeleted() {
    updateMatch { match -> match.copy(finished = true).also { result.value = it } }
    // Deletion goes through onError after the match is marked finished, so the error flow is set
    // and pending commands for this key are cancelled.
    onError(MatchDeletedException("match has been deleted"))
  }

  private suspend fun onMatchLoaded(match: Match, updateLoadstamp: Boolean) {
    logger.info(marker = marker) { "onMatchLoaded(updateLoadstamp=$updateLoadstamp): $match" }
    // The loaded match replaces the current one as a whole; the current state is not merged in.
    updateMatch(updateLoadstamp) { match }
  }

  override fun processMove(match: Match, moveOut: MoveOutData) {
    matchManager.processMove(match, moveOut.move, moveOut.acknowledge)
  }

  override suspend fun acknowledgeMove(match: MatchKey, acknowledge: Acknowledgement?) {
    // A null acknowledgement is skipped rather than forwarded.
    acknowledge?.let { matchManager.acknowledgeMove(match, it) }
  }

  override suspend fun performAcknowledgeResult(match: Match): Acknowledgement? {
    return matchManager.acknowledgeResult(match)
  }

  override suspend fun quitMatch(
    reason: RemoteMatchApi.QuitReason,
    nextMatchId: String?,
    description: String?
  ) {
    matchManager.quitMatch(key, reason, nextMatchId, description)
  }

  override suspend fun updateMaxRounds(maxRounds: Int?) {
    // Only maxRounds is sent as a client-updatable attribute, addressed by match id and round.
    matchManager.updateMatch(matchId, round, RemoteMatchApi.ClientUpdatableMatchAttributes(maxRounds))
  }

}
