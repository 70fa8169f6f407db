/*
 * Predicate that accepts a pool match when the actor has bookmarked its game, or, for an actor who
 * is not a newbie, when the creator isRookie.
 */
package com.obledex.app.business.notifications.poolmatch

import com.obledex.app.core.business.game.PlayablePoolMatch
import com.obledex.app.core.business.user.User
import com.obledex.app.core.business.user.isRookie

private class DefaultMatchFilter(
    private val actorUser: User,
    private val isActorNewbie: Boolean,
) : (PlayablePoolMatch) -> Boolean {
    override fun invoke(poolMatch: PlayablePoolMatch): Boolean {
        // A null bookmark list counts as not bookmarked, because null == true is false.
        val bookmarked = actorUser.gameBookmarks?.any {
            it.packageId == poolMatch.gameId
        } == true
        return bookmarked || (!isActorNewbie && poolMatch.creatorUser.isRookie)
    }
}
