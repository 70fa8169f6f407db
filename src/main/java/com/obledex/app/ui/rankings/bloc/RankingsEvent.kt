/*
 * User actions the rankings screen can send: going back, picking a ranking row, or asking for more
 * rows.
 */
package com.obledex.app.ui.rankings.bloc

import com.obledex.app.ui.rankings.model.LoadMoreItem
import com.obledex.app.ui.rankings.model.RankingItem

sealed class RankingsEvent {
    object BackClicked : RankingsEvent()

    data class ItemClicked(
        val item: RankingItem
    ) : RankingsEvent()

    data class LoadMore(
        val item: LoadMoreItem
    ) : RankingsEvent()
}
