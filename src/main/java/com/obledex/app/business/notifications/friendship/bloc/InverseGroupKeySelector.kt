/*
 * Exposes FriendshipManager.getInverseKey as a plain function that maps a group to its inverse key
 * string.
 */
package com.obledex.app.business.notifications.friendship.bloc

import com.obledex.app.core.business.group.Group

internal class InverseGroupKeySelector(
    private val manager: FriendshipManager,
) : (Group) -> String {
    override fun invoke(group: Group): String {
        return manager.getInverseKey(group)
    }
}
