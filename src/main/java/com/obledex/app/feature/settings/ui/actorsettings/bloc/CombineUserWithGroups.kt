/*
 * Pairs a user with the map of groups by key, leaving both unchanged.
 */
package com.obledex.app.feature.settings.ui.actorsettings.bloc

import com.obledex.app.core.business.group.Group
import com.obledex.app.core.business.user.User

internal suspend fun combineUserWithGroups(
    user: User,
    groups: Map<Group.Key, Group>,
) = user to groups
