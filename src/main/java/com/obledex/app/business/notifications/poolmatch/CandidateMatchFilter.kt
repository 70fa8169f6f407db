/*
 * Predicate that marks a pool match as a candidate based on the player count, friendship with the
 * creator, and the creator's rookie status.
 */
package com.obledex.app.business.notifications.poolmatch

import com.obledex.app.core.business.game.PlayablePoolMatch
import com.obledex.app.core.business.user.isRookie

private class CandidateMatchFilter(
    private val players: HashSet<String>,
    private val friends: HashSet<String>,
    private val isActorNewbie: Boolean,
) : (PlayablePoolMatch) -> Boolean {
    override fun invoke(poolMatch: PlayablePoolMatch): Boolean {
        // Example: with four players every match passes; otherwise a rookie creator only counts
        // when isActorNewbie is false.
        return players.size < 5 || poolMatch.creatorUser.userId in friends || (
                !isActorNewbie && poolMatch.creatorUser.isRookie
                )
    }
}
