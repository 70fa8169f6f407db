/*
 * Moves the game card out of Loading into its first active state. Package files are reused from a
 * joined-player state, or else loaded through the game package manager; a load failure goes to
 * onError and ends the call. The match's finished and unseen-move state then picks an
 * acknowledge-result, playing or offer state inside updateState. That state is built only if the
 * card is still Loading.
 */
package com.obledex.app.game.gamecard.bloc

import com.obledex.app.core.application.actorUser
import com.obledex.app.core.business.game.AbstractMatchContext
import com.obledex.app.core.business.game.MatchContext
import com.obledex.app.core.business.game.MatchOfferContext
import com.obledex.app.core.business.game.model.Match
import com.obledex.app.core.business.game.model.hasUnseenMoves
import com.obledex.app.core.business.gamepackage.api.GamePackageFiles
import com.obledex.app.core.business.gamepackage.effectiveSize
import com.obledex.app.game.gamecard.model.GameCardPlayer
import kotlinx.coroutines.delay

internal suspend fun GameCardBloc.loadGame(
  currentState: GameCardState,
  isReloaded: Boolean,
  matchContext: MatchContext,
  players: List<GameCardPlayer>,
) {
  // reuse the files of a joined player, otherwise load the game package
  val packageFiles =
    (currentState as? GameCardState.PlayerJoined)?.files
      ?: run {
        // The resolved size is used for the load and also stored in the resulting
        // GamePackageFiles.
        val size = matchContext.gamePackage.effectiveSize(gameSettings.gamePackageSize)
        logger.debug(marker = marker) { "loading game package ${matchContext.gameId} with size $size" }
        val file =
          try {
            application.gamePackageManager.loadPackage(
              packageId = matchContext.gameId,
              version = matchContext.gameVersion,
              gamePackageSize = size,
            )
          } catch (e: Throwable) {
            // The failure is reported through onError, and the non-local return skips the delay
            // and any state update.
            onError(e)
            return
          }
        GamePackageFiles(
          file = file,
          size = size,
          language = matchContext.gamePackage.language,
        )
      }
  // Only a reload waits half a second before the next state is built.
  if (isReloaded) {
    delay(500)
  }
  val matchInput = matchContext.currentMatch
  // A finished match is acknowledged only when nothing is unseen; a non-Match input counts as
  // having no unseen moves. For example, finished with unseen moves gives Playing.
  val acknowledgeResult = matchInput.finished && (matchInput !is Match || !matchInput.hasUnseenMoves)
  val localPlayer = application.actorManager.actorUser()
  val reward = matchInput.matchReward(localPlayer)
  updateState { state ->
    if (state is GameCardState.Loading) {
      // onlineStatus and group come from currentState, the snapshot passed in, not from the state
      // handed to this lambda.
      when (matchContext) {
        is AbstractMatchContext ->
          if (acknowledgeResult) {
            GameCardState.AcknowledgeResult(
              localPlayer = localPlayer,
              players = players,
              matchContext = matchContext,
              onlineStatus = currentState.onlineStatus,
              group = currentState.group,
              reward = reward,
            )
          } else {
            // The controller starts as null; packageFiles holds either the reused or the newly
            // loaded files.
            GameCardState.Playing(
              localPlayer = localPlayer,
              players = players,
              matchContext = matchContext,
              group = currentState.group,
              packageFiles = packageFiles,
              controller = null,
              onlineStatus = currentState.onlineStatus,
              reward = reward,
            )
          }
        is MatchOfferContext ->
          offer.createInitialState(
            localPlayer = localPlayer,
            offerContext = matchContext,
            players = players,
            onlineStatus = currentState.onlineStatus,
            group = currentState.group,
          )
        else -> error("invalid match context")
      }
    } else {
      // Any state other than Loading yields null, for example if the state changed during the
      // package load or the delay.
      null
    }
  }
}
