package com.obledex.app.core.business.user

import com.obledex.app.core.utils.EloClock
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds

val UserRole?.isTeam get() = this is UserRole.TeamMember || this is UserRole.TeamMemberHidden

val User.isDeleted get() = deletionDate != null || status is UserStatus.Deleted

/**
 * Hours are truncated separately, so creation at 00:55 and now at 12:05 gives 12 - 0 = 12, not new
 * after only 11h10m. A null creation date counts as epoch 0, so never new.
 */
fun User.isNew(now: Duration = EloClock.currentTimeMillis().milliseconds) =
    now.inWholeHours - ((creationDate?.time ?: 0L).milliseconds.inWholeHours) < 12L

val User.bookmarkedGameIds: Set<String> get() = gameBookmarks?.map { it.packageId }?.toSet() ?: setOf()

/**
 * Null when there is no creation date or it lies after now.
 */
fun User.age(now: Long = EloClock.currentTimeMillis()): Duration? =
    if (creationDate != null) (now - creationDate!!.time).milliseconds.takeIf { it.inWholeMilliseconds >= 0 } else null

val User.isRookie get() = experienceLevel == UserExperienceLevel.Rookie
val User.isNewbie get() = experienceLevel == UserExperienceLevel.Newbie

fun User.isGameBookmarked(gameId: String) =
    gameBookmarks?.any { it.packageId == gameId } == true

fun User.isLaneUnlocked(lane: UnlockedLane) = settings?.unlockedLanes?.contains(lane) == true

/**
 * Null bookmarks count as zero.
 */
val User.allBookmarksOccupied: Boolean get() =
    (gameBookmarks?.size ?: 0) >= maxBookmarkCount
