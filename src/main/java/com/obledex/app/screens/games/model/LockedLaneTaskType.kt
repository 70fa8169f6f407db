/*
 * Models the task a user must finish to unlock a lane. Progress is a list, and the task counts as
 * complete once that list's size reaches a fixed maximum. The companion's create checks three
 * lanes in a set order (Pool, GameOfTheWeek, then NewbiePool) and builds the task for the first
 * one still locked, returning null if none is. Premium progress is made of bookmarked game
 * packages, while the match-based tasks turn matches played since onboarding began into a list of
 * indices. Services are injected lazily through Koin on the companion.
 */
package com.obledex.app.screens.games.model

import androidx.core.math.MathUtils
import com.obledex.app.core.business.game.MatchManager
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.gamepackage.api.GamePackageManager
import com.obledex.app.core.business.gamepackage.api.GamePackageSelector
import com.obledex.app.core.business.group.GroupManager
import com.obledex.app.core.business.scoring.ScoringManager
import com.obledex.app.core.business.scoring.absScoring
import com.obledex.app.core.business.user.UnlockedLane
import com.obledex.app.core.business.user.User
import com.obledex.app.core.business.user.UserManager
import com.obledex.app.core.utils.limit
import com.obledex.app.screens.onboarding.OnboardingManager
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

sealed class LockedLaneTaskType<T : Any>
constructor(val unlockedLane: UnlockedLane, val maxCount: Int) : KoinComponent {

    companion object : KoinComponent {
        /**
         * These counts serve both as each task's maxCount and as the upper bound when match
         * progress is clamped.
         */
        const val NewbiePoolTaskCount = 20
        const val GameOfTheWeekTaskCount = 10
        const val FriendsTaskCount = 4

        val onboardingManager: OnboardingManager by inject()
        val gamePackageManager: GamePackageManager by inject()
        val scoringManager: ScoringManager by inject()
        val matchManager: MatchManager by inject()
        val groupManager: GroupManager by inject()
        val userManager: UserManager by inject()

        suspend fun create(actorUser: User): LockedLaneTaskType<*>? {
            // Branch order decides priority, so a user with several locked lanes only ever gets
            // the Pool task here.
            return if (isLaneLocked(actorUser, UnlockedLane.Pool)) {
                // Bookmarks become package selectors passed through limit(3), matching this task's
                // maxCount of 3; with no bookmarks the lookup gets an empty list.
                val gamePackages = gamePackageManager.gamePackages(
                    actorUser.gameBookmarks?.map { GamePackageSelector(it.packageId) }?.limit(3)
                        ?: listOf()
                )
                UnlockPremium(gamePackages)
            } else if (isLaneLocked(actorUser, UnlockedLane.GameOfTheWeek)) {
                val userScoring = scoringManager.absScoring(actorUser.userId, true)
                // Matches played since onboarding started
                val matchCount =
                    (userScoring?.statistic?.total ?: 0) - onboardingManager.onboardingStartMatchCount
                // Example: a total of 27 with an onboarding start of 20 gives 7, so progress is
                // 0..6 and the task reads 7/10. A negative difference clamps to 0 and gives an
                // empty list, and 15 clamps to 10, which completes the task.
                val matchAxis = 0.until(MathUtils.clamp(matchCount, 0, GameOfTheWeekTaskCount)).toList()
                UnlockGameOfTheWeek(matchAxis)
            } else if (isLaneLocked(actorUser, UnlockedLane.NewbiePool)) {
                val userScoring = scoringManager.absScoring(actorUser.userId, true)
                // Matches played since onboarding started
                val matchCount =
                    (userScoring?.statistic?.total ?: 0) - onboardingManager.onboardingStartMatchCount
                // Same derivation capped at 20; e.g. 25 matches since onboarding yields 20 entries
                // and isCompleted becomes true.
                val matchAxis = 0.until(MathUtils.clamp(matchCount, 0, NewbiePoolTaskCount)).toList()
                UnlockNewbiePool(matchAxis)
            } else {
                null
            }
        }
    }

    abstract val progress: List<T>

    /**
     * Only the size counts, not the contents; a progress list longer than maxCount still reports
     * completed.
     */
    val isCompleted: Boolean
        get() = progress.size >= maxCount

    override fun toString(): String = javaClass.simpleName

    data class UnlockPremium(
        override val progress: List<GamePackage>
    ) : LockedLaneTaskType<GamePackage>(UnlockedLane.Pool, 3) {
        override fun toString() = "UnlockPremium(${progress.size}/$maxCount)"
    }

    data class UnlockNewbiePool(
        override val progress: List<Int>
    ) : LockedLaneTaskType<Int>(UnlockedLane.NewbiePool, NewbiePoolTaskCount) {
        override fun toString() = "UnlockNewbiePool(${progress.size}/$maxCount)"
    }

    data class UnlockGameOfTheWeek(
        override val progress: List<Int>
    ) : LockedLaneTaskType<Int>(UnlockedLane.GameOfTheWeek, GameOfTheWeekTaskCount) {
        override fun toString() = "UnlockGameOfTheWeek(${progress.size}/$maxCount)"
    }

    data class UnlockFriends(
        override val progress: List<User>
    ) : LockedLaneTaskType<User>(UnlockedLane.Friends, FriendsTaskCount)

    data class UnlockInvitationBonus(
        override val progress: List<Int>
    ) : LockedLaneTaskType<Int>(UnlockedLane.InvitationBonus, 1) {
        companion object
        {
            fun create(actorUser: User): UnlockInvitationBonus? =
                when
                {
                    // Once the lane is in the user's unlocked set, no task is produced. Otherwise
                    // any invited user gives one entry, which meets maxCount 1 and completes the
                    // task.
                    actorUser.settings?.unlockedLanes?.contains(UnlockedLane.InvitationBonus) == true -> null
                    else -> UnlockInvitationBonus(
                        progress = if (actorUser.invitedUserIds.isNullOrEmpty()) listOf() else listOf(1)
                    )
                }
        }

        override fun toString() = "UnlockInvitationBonus(${progress.size}/$maxCount)"
    }

    data class UnlockThirdBookmark(
        override val progress: List<Int>
    ) : LockedLaneTaskType<Int>(UnlockedLane.Bookmark3, 3) {
        /**
         * Unlike the other subclasses, this prints the progress list itself rather than a count
         * against maxCount.
         */
        override fun toString() = "UnlockThirdBookmark(progress=$progress)"
    }
}
