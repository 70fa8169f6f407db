/*
 * Returns its Friends argument as is; a second identity selector alongside FriendsSelectorPrimary.
 */
package com.obledex.app.screens.games.view.lanes

import com.obledex.app.screens.games.model.LaneItem

internal object FriendsSelectorSecondary : (LaneItem.Friends) -> LaneItem.Friends {
    override fun invoke(it: LaneItem.Friends): LaneItem.Friends = it
}
