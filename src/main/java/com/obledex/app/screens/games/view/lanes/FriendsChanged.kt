/*
 * Returns true when two Friends lane items hold a different friends list instance or a different
 * onlineCount.
 */
package com.obledex.app.screens.games.view.lanes

import com.obledex.app.screens.games.model.LaneItem

internal object FriendsChanged : (LaneItem.Friends, LaneItem.Friends) -> Boolean {
    override fun invoke(
        o: LaneItem.Friends,
        n: LaneItem.Friends
    ): Boolean = o.friends !== n.friends || o.onlineCount != n.onlineCount
}
