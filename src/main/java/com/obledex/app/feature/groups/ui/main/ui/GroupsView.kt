/*
 * Shows the groups screen: Groups finds a GroupsViewModel, collects its state flow, and hands that
 * state and the view model's event handler to Content, which picks what to draw. The view model
 * gets Start when Groups enters composition and Stop when it leaves. Content always draws the
 * toolbar, then a loading view, an empty view or a pull-to-refresh list, depending on the state
 * type. Refresh gestures go back to the view model as Refresh events.
 */
package com.obledex.app.feature.groups.ui.main.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.LocalContentColor
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.EmptyStateView
import com.obledex.app.compose.ui.Loading
import com.obledex.app.compose.ui.ProvideOnlineStatus
import com.obledex.app.compose.ui.navigation.LocalViewModel
import com.obledex.app.core.android.assets.EloEmptyStateUris
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationViewModel
import com.obledex.app.feature.groups.ui.main.bloc.GroupsEvent
import com.obledex.app.feature.groups.ui.main.bloc.GroupsState
import com.obledex.app.feature.groups.ui.main.bloc.GroupsViewModel

import org.koin.core.context.GlobalContext

@Composable
public fun Groups(): Unit {
    // The empty array is passed on to getViewModel as its extra arguments.
    val parameters = emptyArray<Any?>()
    // EloNavigation comes from Koin's global container, so no value is passed in.
    val navigation = GlobalContext.get().get<EloNavigation>()
    val current = LocalViewModel.current
    // Resolve the view model from the local provider or the current screen's back stack entry
    val viewModel = remember(parameters) {
        val owner = current ?: navigation.navigatorController.state.value.currentScreen?.viewModel
        // If there is neither a local view model nor a screen view model, this throws
        // IllegalArgumentException naming the current screen.
        requireNotNull(owner) {
            "no view model associated with screen " + navigation.navigatorController.state.value.currentScreen?.name
        }
        // An owner that is not a GroupsViewModel must be a NavigationViewModel; anything else
        // makes the cast throw ClassCastException.
        if (GroupsViewModel::class.isInstance(owner)) {
            owner as GroupsViewModel
        } else {
            (owner as NavigationViewModel).getViewModel(GroupsViewModel::class, *parameters)
        }
    }
    // The screen recomposes each time the view model publishes a new state.
    val state by viewModel.state.collectAsState()
    Content(state, viewModel::handleEvent)
    // Keyed on the instance, so if a different view model is resolved, the old one gets Stop
    // before the new one gets Start.
    DisposableEffect(viewModel) {
        viewModel.handleEvent(GroupsEvent.Start)
        onDispose {
            viewModel.handleEvent(GroupsEvent.Stop)
        }
    }
}

@Composable
private fun Content(state: GroupsState, onEvent: (GroupsEvent) -> Unit): Unit = ProvideOnlineStatus {
    Column(modifier = Modifier.fillMaxSize()) {
        // The toolbar is drawn in every state; until data is loaded it gets a null user and no
        // news or new-rooms flag.
        val loaded = state as? GroupsState.Loaded
        // hasUnreadNews is true whenever the loaded state holds any blog value; == true turns a
        // null flag into false.
        GroupsToolbar(
            actor = loaded?.actor,
            hasUnreadNews = loaded?.blog != null,
            hasNewPublicRooms = loaded?.hasNewPublicRooms == true,
            onEvent = { onEvent(it) },
        )
        when (state) {
            is GroupsState.Loading -> Loading()
            is GroupsState.Empty -> EmptyStateView(
                "",
                null,
                EloEmptyStateUris.empty,
            )
            is GroupsState.Loaded -> {
                val refreshing = state.isRefreshing
                // The indicator follows the view model's isRefreshing, not the gesture alone.
                // onRefresh only sends Refresh, so the spinner stops only when a new state clears
                // the flag.
                val refreshState = rememberPullRefreshState(
                    refreshing = refreshing,
                    onRefresh = { onEvent(GroupsEvent.Refresh) },
                )
                // weight(1f) gives the box the column height left below the toolbar. pullRefresh
                // lets drags on the list drive refreshState.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f)
                        .pullRefresh(refreshState),
                ) {
                    // Items that use the default content colour for text and icons take it from
                    // the theme.
                    CompositionLocalProvider(
                        LocalContentColor provides EloTheme.colors.contentColor,
                    ) {
                        GroupsItems(
                            state = state,
                            onEvent = onEvent,
                            modifier = Modifier.fillMaxSize(),
                        )
                    }
                    // Drawn after the list in the same Box, so it sits on top of the list at the
                    // top centre.
                    PullRefreshIndicator(
                        refreshing = refreshing,
                        state = refreshState,
                        modifier = Modifier.align(Alignment.TopCenter),
                        backgroundColor = EloTheme.colors.baseColor,
                        contentColor = EloTheme.colors.contentColor,
                    )
                }
            }
        }
    }
}
