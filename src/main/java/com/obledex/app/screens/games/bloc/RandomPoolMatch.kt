/*
 * Suggests a random pool match against a friend, using one of that friend's bookmarked games. A
 * suggestion already on screen is kept unless a running match now exists for its game and creator.
 * Otherwise it picks a random friend and bookmark that avoid running matches, then looks up the
 * game package and the friend's title. It loads both players' scorings for that game and wraps
 * everything in a dummy match item.
 */
package com.obledex.app.screens.games.bloc

import com.obledex.app.core.business.achievement.AchievementManager
import com.obledex.app.core.business.achievement.titleOf
import com.obledex.app.core.business.game.RemoteMatchApi
import com.obledex.app.core.business.game.model.Match
import com.obledex.app.core.business.game.model.firstOpponent
import com.obledex.app.core.business.gamepackage.api.GamePackageManager
import com.obledex.app.core.business.scoring.ScoringManager
import com.obledex.app.core.business.user.User
import com.obledex.app.core.session.api.ScoringQuery
import com.obledex.app.core.utils.EloClock
import com.obledex.app.core.utils.IdUtils
import com.obledex.app.screens.games.model.PoolMatchItem

class RandomPoolMatch(
    private val gamePackageManager: GamePackageManager,
    private val achievementManager: AchievementManager,
    private val scoringManager: ScoringManager
) {

    suspend fun create(
        actorUser: User,
        activeMatches: List<Match>,
        friends: List<User>,
        current: PoolMatchItem? = null,
    ): PoolMatchItem? {
        // Only friends with at least one bookmark count here; the rest can never clash.
        val friendIds: HashSet<String> = friends
            .mapNotNullTo(hashSetOf()) {
                it
                    .takeIf { !it.gameBookmarks.isNullOrEmpty() }
                    ?.userId
            }

        // "gameId:opponentId" for every running match against a friend with bookmarks
        val currentPlayerKeys: HashSet<String> = activeMatches
            .mapNotNullTo(hashSetOf()) { match ->
                match.firstOpponent(actorUser.userId)?.userId
                    ?.takeIf { it in friendIds }
                    ?.let { match.gameId + ":" + it }
            }

        // With current "g1:u7" and a running match of g1 against u7, the suggestion is rebuilt;
        // otherwise the same item is returned unchanged.
        if (current != null) {
            val key = current.gameId + ":" + current.creatorId
            if (key !in currentPlayerKeys) {
                return current
            }
        }

        // Friends are tried in random order and must have activity level 2 or more, where a null
        // level counts as 0. A friend is skipped if any of their bookmarks matches a running match
        // key.
        val user: User = friends
            .shuffled()
            .firstOrNull { user ->
                !user.gameBookmarks.isNullOrEmpty()
                    && (user.activityLevel?.level ?: 0) >= 2
                    && user.gameBookmarks.orEmpty().none {
                        it.packageId + ":" + user.userId in currentPlayerKeys
                    }
            }
            ?: return null

        // Any bookmark whose key has no running match may be picked, chosen at random.
        val bookmark = user.gameBookmarks
            ?.shuffled()
            ?.firstOrNull { it.packageId + ":" + user.userId !in currentPlayerKeys }
            ?: return null

        // An unknown package ends the attempt with no suggestion.
        val gamePackage = gamePackageManager.gamePackage(bookmark.packageId) ?: return null
        val title = user.titleIdIfPremium?.let {
            achievementManager.titleOf(it)
        }

        // Both players' results are looked up by userId, so the order of the returned list does
        // not matter; a missing scoring becomes null.
        val scorings = scoringManager
            .scorings(
                requests = listOf(
                    ScoringQuery.absoluteGame(bookmark.packageId, actorUser.userId),
                    ScoringQuery.absoluteGame(bookmark.packageId, user.userId),
                )
            )

        // The "random:" prefix marks the generated id, the turn holds only the friend, and the
        // Dummy state is stamped with the current EloClock time.
        return PoolMatchItem(
            matchId = "random:" + IdUtils.createMatchId(),
            favoriteGame = gamePackage,
            player1 = actorUser,
            player1Scoring = scorings.firstOrNull { it.userId == actorUser.userId },
            player2Scoring = scorings.firstOrNull { it.userId == user.userId },
            player2 = user,
            title = title,
            turn = listOf(RemoteMatchApi.CreateMatchPlayer.user(user.userId)),
            state = PoolMatchItem.State.Dummy(EloClock.currentTimeMillis()),
        )
    }
}
