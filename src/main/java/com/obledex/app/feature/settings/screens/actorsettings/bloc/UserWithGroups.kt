/*
 * Returns the user and group map unchanged as a Pair. It is declared suspending, but its body does
 * no suspending work.
 */
package com.obledex.app.feature.settings.screens.actorsettings.bloc

import com.obledex.app.core.business.group.Group
import com.obledex.app.core.business.user.User

private class UserWithGroups : suspend (
    User, Map<Group.Key, Group>) -> Pair<User, Map<Group.Key, Group>> {

    override suspend fun invoke(model: User, groups: Map<Group.Key, Group>) =
        model to groups
}
