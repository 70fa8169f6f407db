/*
 * Adapts the upward load-more row into a lazy-list item lambda; as in the downward helper, the
 * direction travels inside the LoadMoreItem itself.
 */
package com.obledex.app.screens.rankings.view

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.obledex.app.screens.rankings.bloc.RankingsEvent
import com.obledex.app.screens.rankings.model.LoadMoreItem
import kotlin.reflect.KFunction1

internal fun rankingsLoadMoreUpItem(
    loadMoreUp: LoadMoreItem,
    onEvent: KFunction1<RankingsEvent, Unit>
): @Composable LazyItemScope.() -> Unit = {
    LoadMore(loadMoreUp, onEvent = onEvent)
}
