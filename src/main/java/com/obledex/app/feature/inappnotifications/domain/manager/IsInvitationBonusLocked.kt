/*
 * Returns true when the user has not unlocked the InvitationBonus lane, which is the inverse of
 * isLaneUnlocked.
 */
package com.obledex.app.feature.inappnotifications.domain.manager

import com.obledex.app.core.business.user.UnlockedLane
import com.obledex.app.core.business.user.User
import com.obledex.app.core.business.user.isLaneUnlocked

private fun isInvitationBonusLocked(user: User): Boolean =
    !user.isLaneUnlocked(UnlockedLane.InvitationBonus)
