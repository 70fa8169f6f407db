/*
 * Carries the data for a notification about a pool match: the match identity, game package,
 * players, the creator and the acting user's scoring. Instances come from valueOf, which takes the
 * match fields from a PlayablePoolMatch and adds the creator title, both scorings and the reward
 * given by the caller. matchKey is computed once at construction, while creatorUserId reads
 * creatorUser on each access.
 */
package com.obledex.app.business.notifications.poolmatch

import com.obledex.app.billing.domain.models.PoolMatchReward
import com.obledex.app.core.business.achievement.model.Title
import com.obledex.app.core.business.game.PlayablePoolMatch
import com.obledex.app.core.business.game.RemoteMatchApi
import com.obledex.app.core.business.game.model.MatchKey
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.user.User
import com.obledex.app.core.session.api.Scoring

import java.util.Date

/**
 * Generated equals and hashCode compare every constructor property, scorings and reward included.
 */
data class PoolMatchNotification(
    val matchId: String,
    val round: Int,
    val gameId: String,
    val gameVersion: String,
    val poolDate: Date,
    val players: List<RemoteMatchApi.CreateMatchPlayer>,
    val challengeId: String?,
    val gamePackage: GamePackage,
    val creatorUser: User,
    val creatorTitle: Title?,
    val creatorScoring: Scoring?,
    val actorScoring: Scoring?,
    val reward: PoolMatchReward?,
) {
    /** Ключ поединка. */
    val matchKey: MatchKey = MatchKey(matchId, round)

    /** id постановщика поединка. */
    val creatorUserId: String get() = creatorUser.userId

    /**
     * Prints only gameId and matchId instead of the generated form with every property.
     */
    override fun toString(): String =
        "PoolMatchNotification(gameId=$gameId;matchId=$matchId)"

    companion object {
        /**
         * Null title, scoring or reward arguments stay null in the result.
         */
        fun valueOf(
            poolMatch: PlayablePoolMatch,
            creatorTitle: Title?,
            creatorScoring: Scoring?,
            actorScoring: Scoring?,
            reward: PoolMatchReward?,
        ) = PoolMatchNotification(
            matchId = poolMatch.matchId,
            round = poolMatch.round,
            gameId = poolMatch.gameId,
            gameVersion = poolMatch.gameVersion,
            poolDate = poolMatch.poolDate,
            players = poolMatch.players,
            challengeId = poolMatch.challengeId,
            gamePackage = poolMatch.gamePackage,
            creatorUser = poolMatch.creatorUser,
            creatorTitle = creatorTitle,
            creatorScoring = creatorScoring,
            actorScoring = actorScoring,
            reward = reward,
        )
    }
}
