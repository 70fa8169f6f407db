/*
 * Returns true when either the friends or the matches list is a different instance, even if the
 * contents are equal.
 */
package com.obledex.app.screens.games.view.lanes

import com.obledex.app.screens.games.model.LaneItem

internal object FriendsMatchesChanged : (LaneItem.Friends, LaneItem.Friends) -> Boolean {
    override fun invoke(
        o: LaneItem.Friends,
        n: LaneItem.Friends
    ): Boolean = o.friends !== n.friends || o.matches !== n.matches
}
