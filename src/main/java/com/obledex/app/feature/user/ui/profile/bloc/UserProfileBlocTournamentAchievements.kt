/*
 * Passes the given user's id to latestTournamentAchievements and returns that call's achievements
 * unchanged.
 */
package com.obledex.app.feature.user.ui.profile.bloc

import com.obledex.app.core.business.user.User
import com.obledex.app.feature.events.domain.models.LatestEventAchievements

internal suspend fun UserProfileBloc.tournamentAchievements(user: User): LatestEventAchievements = latestTournamentAchievements.invoke(user.userId)
