/*
 * Reports whether the invitation-bonus lane is still locked for a user by negating the suspending
 * isLaneUnlocked check.
 */
package com.obledex.app.business.notifications.friendship.bloc

import com.obledex.app.core.business.user.UnlockedLane
import com.obledex.app.core.business.user.User
import com.obledex.app.core.business.user.isLaneUnlocked

internal suspend fun User.isInvitationBonusLocked() =
    !isLaneUnlocked(UnlockedLane.InvitationBonus)
