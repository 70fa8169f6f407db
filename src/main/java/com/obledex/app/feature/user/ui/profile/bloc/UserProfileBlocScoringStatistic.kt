/*
 * Fetches this profile user's absolute scoring statistic, falling back to an empty default
 * statistic when none is returned.
 */
package com.obledex.app.feature.user.ui.profile.bloc

import com.obledex.app.core.business.scoring.absScoring
import com.obledex.app.core.session.api.ScoringStatistic

internal suspend fun UserProfileBloc.scoringStatistic(): ScoringStatistic {
    val scoring = scoringManager.absScoring(userId, true)
    return scoring?.statistic ?: ScoringStatistic()
}
