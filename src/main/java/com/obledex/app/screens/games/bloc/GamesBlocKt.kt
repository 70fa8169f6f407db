package com.obledex.app.screens.games.bloc

import com.obledex.app.core.business.user.UnlockedLane
import com.obledex.app.core.business.user.User

/**
 * Adding a lane here raises the bar for unlockedAllLanes; null settings or unlockedLanes makes it
 * false.
 */
private val allLanesUnlocked: Set<UnlockedLane> = setOf(
    UnlockedLane.Bookmark3,
    UnlockedLane.GameOfTheWeek,
    UnlockedLane.Pool,
    UnlockedLane.NewbiePool,
)

// True when every lane of allLanesUnlocked is present in the user's unlocked lanes
internal val User.unlockedAllLanes: Boolean
    get() = allLanesUnlocked.count { lane -> settings?.unlockedLanes?.contains(lane) == true } == allLanesUnlocked.size
