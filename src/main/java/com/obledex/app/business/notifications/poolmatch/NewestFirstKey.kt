/*
 * Sort key that orders pool matches newest first.
 */
package com.obledex.app.business.notifications.poolmatch

import com.obledex.app.core.business.game.PlayablePoolMatch

internal object NewestFirstKey : (PlayablePoolMatch) -> Comparable<*> {

    override fun invoke(poolMatch: PlayablePoolMatch): Comparable<*> {
        // first newest
        return Long.MAX_VALUE - poolMatch.poolDate.time
    }

}
