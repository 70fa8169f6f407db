package com.obledex.app.screens.games.model

/**
 * Sealed so that `when` over stages is exhaustive; a new stage makes every such `when` fail to
 * compile until it is handled.
 */
sealed class OnboardingStage {
    /**
     * Null for stages tied to no locked-lane task; the object stages always return null.
     */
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
     * Defaults to null, so this stage can be built with or without a task.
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
     * Objects print only their simple class name. This override is not final, so data classes
     * still generate their own toString that includes taskType.
     */
    override fun toString(): String {
        return this.javaClass.simpleName
    }
}
