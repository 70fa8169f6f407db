/*
 * States of the user statistics screen: loading, error, or loaded with the user's data.
 */
package com.obledex.app.feature.user.ui.statistics.bloc

import com.obledex.app.core.business.user.User
import com.obledex.app.feature.user.domain.model.UserStatisticItem

sealed class UserStatisticsState {
    object Loading : UserStatisticsState()
    object Error : UserStatisticsState()
    /**
     * Nullable premiumItems lets consumers tell a missing list apart from an empty one, unlike
     * gameBookmarks.
     */
    data class Loaded(
        val user: User,
        val isActor: Boolean,
        val gameOfTheWeek: UserStatisticItem?,
        val gameBookmarks: List<UserStatisticItem>,
        val premiumItems: List<UserStatisticItem>?,
        val totalGamesCount: Int
    ) : UserStatisticsState()
}
