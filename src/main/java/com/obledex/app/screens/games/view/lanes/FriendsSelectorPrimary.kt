/*
 * Identity selector that returns the given Friends item unchanged, as a reusable function object.
 */
package com.obledex.app.screens.games.view.lanes

import com.obledex.app.screens.games.model.LaneItem

internal object FriendsSelectorPrimary : (LaneItem.Friends) -> LaneItem.Friends {
    override fun invoke(it: LaneItem.Friends): LaneItem.Friends = it
}
