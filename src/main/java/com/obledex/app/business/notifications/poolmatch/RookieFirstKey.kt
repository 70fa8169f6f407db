/*
 * Sort key that places matches created by rookies first.
 */
package com.obledex.app.business.notifications.poolmatch

import com.obledex.app.core.business.game.PlayablePoolMatch
import com.obledex.app.core.business.user.isRookie

internal object RookieFirstKey : (PlayablePoolMatch) -> Comparable<*> {
    override fun invoke(poolMatch: PlayablePoolMatch): Comparable<*> {
        // Rookie creators map to 0 and others to 1, so an ascending sort puts rookie matches first
        // and leaves ties to other keys.
        return if (poolMatch.creatorUser.isRookie) {
            0
        } else {
            1
        }
    }
}
