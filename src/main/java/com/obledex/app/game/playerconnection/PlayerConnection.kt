/*
 * Keeps an immutable per-player record of which matches the player was last seen active in, plus a
 * step counter that rises while the player is expected to act and falls as 30-second cooldowns
 * pass. Both checkLevelChange and update return a changed copy, or null when nothing changed, so a
 * caller keeps its stored value on null. Both read EloClock, and lastUpdate is the timestamp that
 * every cooldown check measures from.
 */
package com.obledex.app.game.playerconnection

import com.obledex.app.core.business.game.model.Match
import com.obledex.app.core.business.game.model.MatchKey
import com.obledex.app.core.business.game.model.key
import com.obledex.app.core.business.game.model.lastMoveOf
import com.obledex.app.core.business.game.sdkbridge.GameInfoData
import com.obledex.app.core.utils.EloClock
import kotlin.collections.getOrNull
import kotlin.math.max
import kotlin.math.min

data class PlayerConnection(
  val playerId: PlayerId,
  val active: Map<MatchKey, Boolean> = emptyMap(),
  val step: Int = 0,
  val lastUpdate: Long = 0L
) {
  companion object {
    const val COOLDOWN_TIME_MSECS = 30 * 1000L
  }
  fun isValid(): Boolean {
    // A record stays valid while step is above zero, or at step 0 for 30 s after lastUpdate.
    return step > 0 || EloClock.currentTimeMillis() - lastUpdate < COOLDOWN_TIME_MSECS
  }
  fun checkLevelChange(
    isUserOnline: Boolean
  ): PlayerConnection? {
    val now = EloClock.currentTimeMillis()
    return when {
      isUserOnline && step == 0 ->
        copy(step = 1, lastUpdate = now)
      isUserOnline && step == 1 ->
        copy(lastUpdate = now)
      // Online players at step 2 or 3 also land here. For example, step 3 with 75 s elapsed gives
      // 75000/30000 = 2, so step becomes 1, and it never drops below 0.
      now - lastUpdate > COOLDOWN_TIME_MSECS && step > 0 ->
        copy(
          step = max(step - ((now - lastUpdate) / COOLDOWN_TIME_MSECS).toInt(), 0),
          lastUpdate = now
        )
      else ->
        null
    }
  }
  fun update(actorUserId: String, match: Match, gameInfo: GameInfoData): PlayerConnection? {
    // Any actor id other than seat 0's is taken as seat 1.
    val (player, otherPlayer) = when {
      match.players[0].userId == actorUserId -> match.players[0] to match.players[1]
      else -> match.players[1] to match.players[0]
    }
    // A pending backend move counts as active even if the seat is missing from gameInfo.
    val isUserActive = gameInfo.players.getOrNull(player.index)?.active == true ||
        gameInfo.waitingForBackendMove
    // The previous flag for this match, false if never recorded.
    val orMask = active[match.key] ?: false

    val playerLastMoveAt = match.lastMoveOf(player.index)?.creationDate?.time ?: 0L
    val otherPlayerLastMoveAt = match.lastMoveOf(otherPlayer.index)?.creationDate?.time ?: 0L
    val lastMoveMomentum = max(
      playerLastMoveAt,
      otherPlayerLastMoveAt
    )
    // Including lastUpdate keeps the stored timestamp from moving backwards.
    val lastMoveHappenedAt = maxOf(
      lastMoveMomentum,
      match.creationDate.time,
      lastUpdate
    )

    val isActiveStateChanged = orMask != isUserActive
    val ifHappenedRecently = lastUpdate != lastMoveHappenedAt
    // Was active, is now inactive, and step has already started.
    val isPlayerExpectedToMove = step != 0 && orMask && !isUserActive
    val isOpponentMoveRecent =
      step == 0 && EloClock.currentTimeMillis() - otherPlayerLastMoveAt < COOLDOWN_TIME_MSECS

    val someChangeRegistered = isActiveStateChanged || ifHappenedRecently
    val shouldIncrementStep = isPlayerExpectedToMove || isOpponentMoveRecent
    return when {
      someChangeRegistered || shouldIncrementStep ->
        copy(
          active = when {
            isUserActive == orMask -> active
            else -> active.plus(match.key to isUserActive)
          },
          step = min(step + (if (shouldIncrementStep) 1 else 0), 3),
          lastUpdate = lastMoveHappenedAt
        )
      else ->
        null
    }
  }
}
