/*
 * Models the steps of a lane-unlocking onboarding flow as a sealed hierarchy and picks the current
 * step from the user's state. Each stage may carry the locked-lane task it is about.
 * currentOnboardingStage checks its inputs in a fixed order: first the bookmark count, then the
 * locked lane, then premium status. It returns null when no rule matches.
 */
package com.obledex.app.screens.games.model

import com.obledex.app.core.business.user.GameBookmark
import com.obledex.app.core.business.user.UnlockedLane
import com.obledex.app.core.business.user.User

/**
 * Stages declared as objects always have a null taskType, while typed data classes require a
 * matching task. showHarry is true unless overridden, and only the two newbie-pool stages override
 * it to false.
 */
sealed class OnboardingStage {
    abstract val taskType: LockedLaneTaskType<*>?
    open val showHarry = true

    object Start : OnboardingStage() {
        override val taskType: LockedLaneTaskType<*>? = null
    }

    object SetFirstBookmark : OnboardingStage() {
        override val taskType: LockedLaneTaskType<*>? = null
    }

    object FirstRandomMatch : OnboardingStage() {
        override val taskType: LockedLaneTaskType<*>? = null
    }

    object SetSecondBookmark : OnboardingStage() {
        override val taskType: LockedLaneTaskType<*>? = null
    }

    data class PoolpartyIntroduction(override val taskType: LockedLaneTaskType.UnlockThirdBookmark) : OnboardingStage()

    data class PoolpartyIntroductionContainingOwn(override val taskType: LockedLaneTaskType.UnlockThirdBookmark): OnboardingStage()

    object UnlockThirdBookmark : OnboardingStage() {
        override val taskType: LockedLaneTaskType<*>? = null
    }

    /**
     * Unlike the other data stages, this one accepts any lane task or null, because the selector
     * passes its lockedLane through unchanged.
     */
    data class ThirdBookmarkIntroduction(override val taskType: LockedLaneTaskType<*>? = null) : OnboardingStage()

    data class UnlockPremium(override val taskType: LockedLaneTaskType.UnlockPremium) : OnboardingStage()

    object PremiumIntroduction : OnboardingStage() {
        override val taskType: LockedLaneTaskType<*>? = null
    }

    data class InviteFriends(override val taskType: LockedLaneTaskType.UnlockFriends) : OnboardingStage()

    data class UnlockFriends(override val taskType: LockedLaneTaskType.UnlockFriends) : OnboardingStage()

    data class FriendsIntroduction(override val taskType: LockedLaneTaskType.UnlockGameOfTheWeek) : OnboardingStage()

    data class UnlockGameOfTheWeek(override val taskType: LockedLaneTaskType.UnlockGameOfTheWeek) : OnboardingStage()

    data class UnlockNewbiePoolIntroduction(override val taskType: LockedLaneTaskType.UnlockNewbiePool) : OnboardingStage() {
        override val showHarry = false
    }

    data class UnlockNewbiePool(override val taskType: LockedLaneTaskType.UnlockNewbiePool) : OnboardingStage() {
        override val showHarry = false
    }

    object FinishedOnboarding : OnboardingStage() {
        override val taskType: LockedLaneTaskType<*>? = null
    }

    /**
     * Prints only the class's simple name, such as "UnlockPremium", so data-class stages print
     * without their taskType.
     */
    override fun toString(): String {
        return this.javaClass.simpleName
    }
}

/**
 * A null settings or a null unlockedLanes list counts as locked, so a user without settings sees
 * every lane as locked.
 */
fun User.isLaneLocked(lane: UnlockedLane): Boolean = !(settings?.unlockedLanes?.contains(lane) ?: false)

fun currentOnboardingStage(
    lockedLane: LockedLaneTaskType<*>?,
    gameBookmarks: Collection<GameBookmark>?,
    premium: Boolean,
    eloPlusTicketCount: Int?,
): OnboardingStage? {
    // A null collection counts as zero bookmarks. For example, 2 bookmarks give
    // ThirdBookmarkIntroduction whatever the lane or premium values, and only 3 or more reach the
    // lane checks.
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
        lockedLane is LockedLaneTaskType.UnlockPremium -> {
            OnboardingStage.UnlockPremium(lockedLane)
        }
        // This check sits after the UnlockPremium check, so a pending premium task wins over the
        // introduction.
        eloPlusTicketCount == null && !premium -> {
            OnboardingStage.PremiumIntroduction
        }
        lockedLane is LockedLaneTaskType.UnlockGameOfTheWeek -> {
            if (lockedLane.isCompleted) {
                OnboardingStage.UnlockGameOfTheWeek(lockedLane)
            } else {
                OnboardingStage.FriendsIntroduction(lockedLane)
            }
        }
        // For both lane types, isCompleted selects the unlock stage, and otherwise the
        // introduction is shown; any other lane returns null.
        lockedLane is LockedLaneTaskType.UnlockNewbiePool -> {
            if (lockedLane.isCompleted) {
                OnboardingStage.UnlockNewbiePool(lockedLane)
            } else {
                OnboardingStage.UnlockNewbiePoolIntroduction(lockedLane)
            }
        }
        else -> null
    }
}
