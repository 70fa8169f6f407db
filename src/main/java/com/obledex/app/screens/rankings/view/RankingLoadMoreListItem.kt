/*
 * Adapts a LoadMoreItem into a lazy-list item lambda that draws the LoadMore composable and
 * forwards its events to onEvent.
 */
package com.obledex.app.screens.rankings.view

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.obledex.app.screens.rankings.bloc.RankingsEvent
import com.obledex.app.screens.rankings.model.LoadMoreItem
import kotlin.reflect.KFunction1

/**
 * Builds the lambda here, but nothing composes until the lazy list calls it inside an item scope.
 */
internal fun rankingLoadMoreListItem(
    item: LoadMoreItem,
    onEvent: KFunction1<RankingsEvent, Unit>
): @Composable LazyItemScope.() -> Unit = {
    LoadMore(item, onEvent = onEvent)
}
