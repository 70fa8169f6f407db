/*
 * Exposes User::invitedUserIds as a function value; a null list passes through unchanged.
 */
package com.obledex.app.business.notifications.friendship.bloc

import com.obledex.app.core.business.user.User

internal val invitedUserIds: User.() -> List<String>? = User::invitedUserIds
