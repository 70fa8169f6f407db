/*
 * User actions from the statistics screen, which the bloc turns into back or rankings navigation.
 */
package com.obledex.app.feature.user.allstatistics.bloc

import com.obledex.app.feature.user.domain.model.UserStatisticItem

sealed class AllStatisticsEvent {
    object BackClicked : AllStatisticsEvent()
    data class ItemClicked(val item: UserStatisticItem) : AllStatisticsEvent()
}
