/*
 * Passes the actor's user id to the bloc's latestTournamentAchievements and returns its
 * LatestEventAchievements unchanged.
 */
package com.obledex.app.feature.user.actor.profile.bloc

import com.obledex.app.core.business.user.User
import com.obledex.app.feature.events.domain.models.LatestEventAchievements

internal suspend fun ActorProfileBloc.loadTournamentAchievements(
    actorUser: User
): LatestEventAchievements {
    return latestTournamentAchievements(actorUser.userId)
}
