package com.obledex.app.game.impl

import com.obledex.app.core.business.game.AbstractMatchContext
import com.obledex.app.core.business.game.MatchContext
import com.obledex.app.core.business.game.MatchOfferContext
import com.obledex.app.core.business.game.model.Match
import com.obledex.app.core.business.game.model.PlayerType
import com.obledex.app.core.business.game.model.hasUnseenMoves
import com.obledex.app.core.business.game.model.isActive
import com.obledex.app.core.business.game.model.isAnyPlayerCommitted
import com.obledex.app.core.business.game.model.isCommitted
import com.obledex.app.core.business.game.model.isFinished
import com.obledex.app.core.business.game.model.isQuit
import com.obledex.app.core.business.game.model.unquittedPlayerCount
import com.obledex.app.feature.poolmatches.domain.PoolMatchContext

class MatchBehavior {

  /**
   * Identifies whether a match should be added to the card stack or not
   */
  fun isAddableToCardStack(actorUserId: String, matchContext: MatchContext): Boolean {
    // Offers show only for their creator once enough players joined and the match is active. Pool
    // matches never show, and other contexts always do.
    return when (matchContext) {
      is AbstractMatchContext -> isAddableToCardStack(
        matchContext, actorUserId
      )
      is MatchOfferContext -> matchContext.creatorId == actorUserId
          && matchContext.currentMatch.players.size >= matchContext.minPlayerCount
          && matchContext.currentMatch.isActive
      is PoolMatchContext -> false
      else -> true
    }
  }

  /**
   * Identifies whether a match should be added to the card stack or not
   */
  private fun isAddableToCardStack(matchContext: AbstractMatchContext,
    actorUserId: String): Boolean {

    val match = matchContext.currentMatch

    // 1) if the actor quit and has not seen the game over result, yet keep the match
    // else: exclude quit matches
    if (match.isQuit(actorUserId) && !match.isFinished()) {
      return false
    }

    // exclude acknowledged matches
    if (matchContext.isResultAcknowledged) {
      return false
    }

    val active = match.isActive(actorUserId)
    val allMoves = match.hasUnseenMoves

    // Keeps the match when it is the actor's turn, when it holds unseen moves, or when it is
    // finished.
    return active || allMoves || match.finished
  }

  /**
   * Identifies whether a match should be added to the card stack or not.
   */
  fun isAddableToCardStack(match: Match, actorUserId: String): Boolean {

    val players = match.players
    // A match with no players is always kept.
    if (players.isEmpty()) return true

    // keep matches in which every player quit or timed out
    if (players.all { it.quit || it.timeout }) {
      return true
    }

    // 1) if the actor quit and has not seen the game over result, yet keep the match
    // else: exclude quit matches
    if (match.isQuit(actorUserId) && !match.isFinished()) {
      return false
    }

    val allMoves = match.hasUnseenMoves
    val active = match.isActive(actorUserId)

    // exclude non active,  acknowledged matches
    if (!active && !allMoves && !match.finished) {
      return false
    }

    return true
  }

  fun isDeclinedChallenge(match: Match, actorUserId: String): Boolean {
    if (actorSurrenderedBeforeCommitted(match, actorUserId)) {
      return true
    }

    if (allPlayersExceptActorSurrenderedBeforeCommitted(match, actorUserId)) {
      return true
    }

    return false
  }

  /**
   * A null match counts as active and as quit, but not as game over.
   */
  fun isActorActive(match: Match?, actorUserId: String) = match?.isActive(actorUserId) ?: true

  fun isActorQuit(match: Match?, actorUserId: String) = match?.isQuit(actorUserId) ?: true

  fun isGameOver(match: Match?) = match?.isFinished() ?: false

  fun isRemovableFromCardStack(match: Match, actorUserId: String): Boolean {
    val committed = match.isCommitted(actorUserId)
    val active = isActorActive(match, actorUserId)
    val quitted = match.isQuit(actorUserId)

    // keep: potential offline game, contains not yet seen moves
    val offlineGame = (active && !committed) &&
        match.creatorId != actorUserId &&
        !quitted &&
        !match.isFinished()
    if (offlineGame) {
      return false
    }

    // keep: active game containing any not yet seen moves
    if (match.hasUnseenMoves) {
      return false
    }

    // remove: it's my invitation which gets declined by opponent
    val declinedInvite = active && (committed || match.creatorId == actorUserId && match.round > 0)

    // remove: it's a challenge someone created which I haven't accepted
    val unacceptedInvite = match.creatorId == actorUserId && match.round == 0 && !committed

    val notInvite = !declinedInvite && !unacceptedInvite

    val justGameOver = isGameOver(match)

    val justQuit = isActorQuit(match, actorUserId)

    // Removal happens when the game is over, when the actor quit, or when the match is neither
    // kind of invitation.
    return justGameOver || justQuit || notInvite
  }

  /**
   * True in round 1 when only the actor remains unquit and no player has committed.
   */
  fun isSurrenderedChallengeBeforeAnyCommitted(match: Match, actorUserId: String) =

      match.players.size > 1 &&
          match.round == 1 &&
          match.unquittedPlayerCount == 1 &&
          !match.isQuit(actorUserId) &&
          !match.isCommitted(actorUserId) &&
          !match.isAnyPlayerCommitted()

  fun creatorQuitBeforeAnyOtherCommitted(match: Match, actorUserId: String) =

      match.round == 1 &&
          match.players.size == 2 &&
          match.finished &&
          match.creatorId != actorUserId &&
          match.isQuit(match.creatorId) &&
          !match.isCommitted(actorUserId)

  fun isActorCommitted(match: Match, actorUserId: String) =
      match.players
          .firstOrNull { it.userId == actorUserId }
          ?.committed == true

  private fun actorSurrenderedBeforeCommitted(match: Match, actorUserId: String): Boolean {
    if (!match.isQuit(actorUserId)) {
      return false
    }

    val isRandomOpponentOnly = isRandomOpponentOnly(match)
    val notCommitted = !match.isCommitted(actorUserId)

    // If every other player is a Random opponent, quitting counts as declining even after
    // committing.
    return notCommitted || isRandomOpponentOnly
  }

  private fun isRandomOpponentOnly(match: Match): Boolean {
    val quitBeforeCommit = match.players
        .count { it.type == PlayerType.Random }
    return quitBeforeCommit == match.players.size - 1
  }

  private fun allPlayersExceptActorSurrenderedBeforeCommitted(match: Match,
    actorUserId: String): Boolean {
    val quitBeforeCommit = match.players
        .count { it.userId != actorUserId && !it.committed && it.quit }
    // With a single player both sides are 0, so this returns true.
    return quitBeforeCommit == match.players.size-1
  }

  fun isVisibleForPlayer(match: Match, actorUserId: String): Boolean {
    // Hidden only for an unfinished pool match in round 1 or earlier that the actor did not
    // create, commit to or become active in.
    return match.creatorId == actorUserId || match.isCommitted(actorUserId) ||
        match.isActive(actorUserId) || match.finished || match.round > 1 || !match.poolMatch
  }
}
