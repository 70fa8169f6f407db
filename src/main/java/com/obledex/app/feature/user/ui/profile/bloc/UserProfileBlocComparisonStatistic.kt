/*
 * Returns the scoring statistic comparing the actor user with this profile's user, from relative
 * scoring.
 */
package com.obledex.app.feature.user.ui.profile.bloc

import com.obledex.app.core.business.scoring.relativeScoring
import com.obledex.app.core.business.user.User
import com.obledex.app.core.session.api.ScoringStatistic

internal suspend fun UserProfileBloc.comparisonStatistic(actorUser: User): ScoringStatistic {
    val scoring = scoringManager.relativeScoring(actorUser.userId, userId)
    // No relative scoring yields an empty default statistic, never null.
    return scoring?.statistic ?: ScoringStatistic()
}
