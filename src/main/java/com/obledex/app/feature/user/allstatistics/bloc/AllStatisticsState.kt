/*
 * Represents the all-statistics screen as exactly one of three states: loading, error, or loaded
 * data.
 */
package com.obledex.app.feature.user.allstatistics.bloc

import com.obledex.app.core.business.gamepackage.GameGenre
import com.obledex.app.feature.user.domain.model.UserStatisticItem

sealed class AllStatisticsState {

    object Loading : AllStatisticsState()

    /**
     * Statistic items are grouped by game genre, and each genre key maps to its own list.
     */
    data class Loaded(val items: Map<GameGenre, List<UserStatisticItem>>) : AllStatisticsState()

    object Error : AllStatisticsState()
}
