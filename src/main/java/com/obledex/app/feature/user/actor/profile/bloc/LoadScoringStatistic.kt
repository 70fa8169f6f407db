/*
 * Reads the actor's scoring statistic from the absScoring result and never returns null.
 */
package com.obledex.app.feature.user.actor.profile.bloc

import com.obledex.app.core.business.scoring.absScoring
import com.obledex.app.core.business.user.User
import com.obledex.app.core.session.api.ScoringStatistic

internal suspend fun ActorProfileBloc.loadScoringStatistic(
    actorUser: User
): ScoringStatistic {
    // When there is no scoring or no statistic, a default ScoringStatistic is returned instead.
    return scoringManager
        .absScoring(actorUser.userId)
        ?.statistic
        ?: ScoringStatistic()
}
