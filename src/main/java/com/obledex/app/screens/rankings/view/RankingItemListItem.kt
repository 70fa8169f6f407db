/*
 * Wraps one RankingItem in a lazy-list item lambda, passing along the actor's user id from the
 * state and the event callback.
 */
package com.obledex.app.screens.rankings.view

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.obledex.app.screens.rankings.bloc.RankingsEvent
import com.obledex.app.screens.rankings.bloc.RankingsState
import com.obledex.app.screens.rankings.model.RankingItem
import kotlin.reflect.KFunction1

/**
 * The cast runs only when the lambda composes, so the state must then be RankingsState.Loaded, or
 * the cast throws ClassCastException.
 */
internal fun rankingItemListItem(
    state: RankingsState,
    item: RankingItem,
    onEvent: KFunction1<RankingsEvent, Unit>
): @Composable LazyItemScope.() -> Unit = {
    RankingItem(
        actorUserId = (state as RankingsState.Loaded).actorUserId,
        item,
        onEvent = onEvent
    )
}
