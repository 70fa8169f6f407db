/*
 * Builds a minimal loaded profile state with no relationship, no languages and empty achievements.
 */
package com.obledex.app.feature.user.ui.profile.bloc

import com.obledex.app.core.business.user.User
import com.obledex.app.feature.events.domain.models.LatestEventAchievements

internal fun loadedUserState(actorUser: User, user: User): UserProfileState {
    // Marks the account as Elo, shows the call to action and disallows reporting.
    return UserProfileState.Loaded(
        actor = actorUser,
        user = user,
        isEloAccount = true,
        relationship = null,
        languages = emptyList(),
        latestTournamentAchievements = LatestEventAchievements.Empty,
        withCTA = true,
        canBeReported = false,
    )
}
