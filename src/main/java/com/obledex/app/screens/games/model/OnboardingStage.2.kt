package com.obledex.app.screens.games.model

import com.obledex.app.core.business.user.GameBookmark
import com.obledex.app.core.business.user.UnlockedLane
import com.obledex.app.core.business.user.User

/**
 * Missing settings or lane list counts as locked, so such a user has every lane locked.
 */
fun User.isLaneLocked(lane: UnlockedLane): Boolean = !(settings?.unlockedLanes?.contains(lane) ?: false)

fun currentOnboardingStage(
    lockedLane: LockedLaneTaskType<*>?,
    gameBookmarks: Collection<GameBookmark>?,
    premium: Boolean,
    eloPlusTicketCount: Int?,
): OnboardingStage? {
    // First match wins: fewer than three bookmarks (null counts as zero) overrides any locked
    // lane.
    return when {
        (gameBookmarks?.size ?: 0) == 0 -> {
            OnboardingStage.SetFirstBookmark
        }
        (gameBookmarks?.size ?: 0) <= 1 -> {
            OnboardingStage.SetSecondBookmark
        }
        (gameBookmarks?.size ?: 0) <= 2 -> {
            OnboardingStage.ThirdBookmarkIntroduction(lockedLane)
        }
        // Checked before the ticket test, so an UnlockPremium lane shows even when the ticket
        // count is null.
        lockedLane is LockedLaneTaskType.UnlockPremium -> {
            OnboardingStage.UnlockPremium(lockedLane)
        }
        eloPlusTicketCount == null && !premium -> {
            OnboardingStage.PremiumIntroduction
        }
        lockedLane is LockedLaneTaskType.UnlockGameOfTheWeek -> {
            if (lockedLane.isCompleted()) {
                OnboardingStage.UnlockGameOfTheWeek(lockedLane)
            } else {
                OnboardingStage.FriendsIntroduction(lockedLane)
            }
        }
        lockedLane is LockedLaneTaskType.UnlockNewbiePool -> {
            if (lockedLane.isCompleted()) {
                OnboardingStage.UnlockNewbiePool(lockedLane)
            } else {
                OnboardingStage.UnlockNewbiePoolIntroduction(lockedLane)
            }
        }
        else -> null
    }
}
