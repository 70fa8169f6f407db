/*
 * Adapts FriendshipManager.canDisplay into a suspending predicate over top card matches, with the
 * actor user id and the focus-mode flag fixed when the check is built.
 */
package com.obledex.app.business.notifications.friendship.bloc

import com.obledex.app.core.business.cardstack.TopCardMatch

internal class CanDisplayMatchCheck(
    private val manager: FriendshipManager,
    private val actorUserId: String,
    private val focusModeOnly: Boolean,
) : suspend (TopCardMatch) -> Boolean {
    override suspend fun invoke(match: TopCardMatch): Boolean {
        return manager.canDisplay(match, actorUserId, focusModeOnly)
    }
}
