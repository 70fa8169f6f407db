/*
 * Pairs a game package with profile display state; by default it is enabled, not busy, bookmarked
 * or game-of-the-week, with zero plays.
 */
package com.obledex.app.feature.user.ui.profile.model

import com.obledex.app.core.business.gamepackage.GamePackage

data class UserProfileGameBookmarkItem(
    val gamePackage: GamePackage,
    val isBusy: Boolean = false,
    val totalPlayCount: Int = 0,
    val isGameOfTheWeek: Boolean = false,
    val isBookmark: Boolean = false,
    val enabled: Boolean = true
)
