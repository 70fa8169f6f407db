/*
 * Events the user statistics screen can emit: a clicked statistic item, the all-games action, or
 * back.
 */
package com.obledex.app.feature.user.ui.statistics.bloc

import com.obledex.app.feature.user.domain.model.UserStatisticItem

sealed class UserStatisticsEvent {
    data class ItemClicked(val item: UserStatisticItem) : UserStatisticsEvent()
    object AllGamesClicked : UserStatisticsEvent()
    object BackClicked : UserStatisticsEvent()
}
