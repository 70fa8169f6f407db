/*
 * Holds one pool match that another user created, together with the creator, the game package and
 * the opponent's online state, for offering to players who may join.
 */
package com.obledex.app.core.business.game

import com.obledex.app.core.business.game.model.MatchKey
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.user.User
import java.util.Date

/**
 * Represents a pool match that is available for multiplayer play.
 */
data class PlayablePoolMatch(
    val matchId: String,
    val round: Int = 1,
    val gameId: String,
    val gameVersion: String,
    val poolDate: Date,
    val players: List<RemoteMatchApi.CreateMatchPlayer>,
    val challengeId: String? = null,
    val settings: Map<String, Any?>? = null,
    val creatorUser: User,
    val gamePackage: GamePackage,
    val opponentIsOnline: Boolean,
    val rewardMatch: Boolean = false,
) {
    /**
     * Computed once at construction. It is not a constructor parameter, so it takes no part in
     * equals, hashCode or copy.
     */
    val matchKey = MatchKey(matchId, round)

    val creatorUserId
        get() = creatorUser.userId

    /**
     * Null when settings is null, lacks the key, or holds a value that is not a String.
     */
    val contentLanguage
        get() = settings?.get("contentLanguage") as? String

    override fun toString(): String {
        // For example, game g1, match m1, round 2 and creator u1 give
        // "PoolMatch{g1[m1:2],creator=u1}".
        return "PoolMatch{$gameId[$matchId:$round],creator=${creatorUser.userId}}"
    }
}
