/*
 * Renders the friends screen. The public entry composable finds a FriendsViewModel, collects its
 * state and passes that state, with the view model's event handler, down to private composables. A
 * fixed header with the profile and a search button sits above either a loading view or a
 * pull-to-refresh list, depending on whether the actor user is known yet. The list stacks online
 * users, incoming friend requests, an invite prompt and three user sections built by a
 * LazyListScope extension. The view model receives Start when the screen enters composition and
 * Stop when it leaves.
 */
package com.obledex.app.feature.friends.ui.friends

import androidx.annotation.StringRes
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.LocalContentColor
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.EloButton
import com.obledex.app.compose.ui.EloDivider
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.ListHeaderView
import com.obledex.app.compose.ui.Loading
import com.obledex.app.compose.ui.ProvideOnlineStatus
import com.obledex.app.compose.ui.actor.ActorProfileItem
import com.obledex.app.compose.ui.navigation.LocalViewModel
import com.obledex.app.core.business.user.User
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.GameStartArgs
import com.obledex.app.core.components.navigator.NavigationViewModel
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.feature.friends.R
import com.obledex.app.feature.friends.domain.UserItem

import kotlinx.coroutines.CoroutineScope

import org.koin.compose.koinInject
import org.koin.core.context.GlobalContext

@Composable
fun Friends() {
    // Empty argument array, spread into getViewModel, so the view model is requested with no extra
    // constructor arguments.
    val parameters = arrayOf<Any?>()
    val navigation = GlobalContext.get().scopeRegistry.rootScope.get<EloNavigation>()
    val current = LocalViewModel.current
    // Use the screen's own view model, or let the navigation view model provide one
    val viewModel = remember(parameters) {
        // A view model from LocalViewModel wins; otherwise the current screen's view model from
        // the navigator state is used, and requireNotNull throws with the screen name when neither
        // exists.
        val owner = current ?: navigation.navigatorController.state.value.currentScreen?.viewModel
        requireNotNull(owner) {
            "no view model associated with screen ${navigation.navigatorController.state.value.currentScreen?.name}"
        }
        // The owner is used directly when it is already a FriendsViewModel; any other owner is
        // cast to NavigationViewModel, which throws ClassCastException if it is neither.
        if (owner is FriendsViewModel) {
            owner
        } else {
            (owner as NavigationViewModel).getViewModel(FriendsViewModel::class, *parameters)
        }
    }
    // Each new state emission recomposes everything below with the latest snapshot.
    val state by viewModel.state.collectAsState()
    CompositionLocalProvider(
        LocalContentColor provides EloTheme.colors.contentColor
    ) {
        ProvideOnlineStatus {
            Friends(
                state = state,
                onEvent = viewModel::handleEvent,
            )
        }
    }
    // Keyed on the view model instance: if the instance changes, the old one gets Stop before the
    // new one gets Start, so each Start is paired with one Stop.
    DisposableEffect(viewModel) {
        viewModel.handleEvent(FriendsViewModel.Event.Start)
        onDispose {
            viewModel.handleEvent(FriendsViewModel.Event.Stop)
        }
    }
}

@OptIn(ExperimentalMaterialApi::class)
@Composable
private fun Friends(
    state: FriendsViewModel.State,
    onEvent: (FriendsViewModel.Event) -> Unit,
) {
    // A null actorUser means the screen is still loading, so the list and pull-to-refresh are not
    // built until it arrives.
    val user = state.actorUser
    FriendsLayout(user) {
        if (user != null) {
            // Pulling sends Refresh; the spinner follows state.refreshing, so it stays visible
            // until the view model clears that flag.
            val pullRefreshState = rememberPullRefreshState(state.refreshing, onRefresh = {
                onEvent(FriendsViewModel.Event.Refresh)
            })
            Box(
                modifier = Modifier.pullRefresh(pullRefreshState),
                contentAlignment = Alignment.TopStart,
            ) {
                FriendsLoaded(user, state, onEvent)
                // Placed after the list inside the Box so the indicator draws on top of it,
                // centred at the top.
                PullRefreshIndicator(
                    refreshing = state.refreshing,
                    state = pullRefreshState,
                    modifier = Modifier.align(Alignment.TopCenter),
                    backgroundColor = EloTheme.colors.baseColor,
                    contentColor = EloTheme.colors.contentColor,
                    scale = false,
                )
            }
        } else {
            Loading()
        }
    }
}

@Composable
private fun FriendsLayout(
    user: User?,
    content: @Composable () -> Unit,
) {
    val navigation = koinInject<EloNavigation>()
    Column(modifier = Modifier.fillMaxSize()) {
        // Header bar, 56dp tall below the status bar: the profile item appears only once the user
        // is known, while the search button is always shown.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .statusBarsPadding()
                .height(56.dp),
        ) {
            if (user != null) {
                ActorProfileItem(
                    actor = user,
                    modifier = Modifier
                        .align(Alignment.CenterStart)
                        .padding(start = 15.dp),
                )
            }
            IconButton(
                onClick = {
                    navigation.navigate(ScreenName.FriendsSearch)
                },
                modifier = Modifier
                    .align(Alignment.CenterEnd)
                    .padding(end = 12.dp),
            ) {
                // Null description, so screen readers get no label for this button.
                Icon(imageVector = Icons.Default.Search, contentDescription = null)
            }
        }
        content()
    }
}

@Composable
private fun FriendsLoaded(
    user: User,
    state: FriendsViewModel.State,
    onEvent: (FriendsViewModel.Event) -> Unit,
) {
    val coroutineScope = rememberCoroutineScope()
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(bottom = 20.dp),
    ) {
        // The whole online-users block is one item, which starts with its own divider.
        if (state.onlineUsers.isNotEmpty()) {
            item {
                EloDivider()
                OnlineUsers(state.onlineUsers, onEvent)
            }
        }
        if (state.inverseFriendRequests.isNotEmpty()) {
            item {
                // The extra divider separates the request header from the online block above;
                // without online users the header is the first item and needs none.
                if (state.onlineUsers.isNotEmpty()) EloDivider()
                ListHeaderView(
                    headline = stringResource(R.string.friends_inverse_friend_requests_headline),
                    subline = stringResource(R.string.friends_inverse_friend_requests_subline),
                )
            }
            for (userItem in state.inverseFriendRequests) {
                // The section prefix keeps keys unique when a user is in more than one list, e.g.
                // userId 42 gives "inverse_friend_request{42}" here and "friends{42}" in the
                // friends section; LazyColumn rejects duplicate keys.
                item(key = "inverse_friend_request{${userItem.userId}}") {
                    FriendsUserItem(
                        actor = user,
                        userItem = userItem,
                        coroutineScope = coroutineScope,
                        busy = state.busy == userItem.userId,
                        onEvent = onEvent,
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
            }
        }
        // The invite prompt is always present, and gets a divider only when online users or
        // requests are shown above it.
        item {
            if (state.inverseFriendRequests.isNotEmpty() || state.onlineUsers.isNotEmpty()) {
                EloDivider()
            }
            InviteFriends()
        }
        // Sections appear in this order and each is skipped when empty; only the recently met
        // section uses small avatars.
        section("recently_invited", user, state.recentlyInvited, onEvent, coroutineScope, state.busy, R.string.friends_recently_invited_section_headline)
        section("friends", user, state.friends, onEvent, coroutineScope, state.busy, R.string.friends_friends_section_headline)
        section("recent", user, state.recents, onEvent, coroutineScope, state.busy, R.string.friends_recently_met_headline, true)
    }
}

/**
 * Adds a header item and one item per user under stable keys, "<prefix>_header" and
 * "<prefix>{userId}". The shared contentType values let the list reuse compositions across
 * sections. busy is compared with equals to each userId, so only the matching row shows as busy,
 * and a null busy marks none.
 */
private fun LazyListScope.section(
    prefix: String,
    actorUser: User,
    users: Collection<UserItem>,
    onEvent: (FriendsViewModel.Event) -> Unit,
    coroutineScope: CoroutineScope,
    busy: Any?,
    @StringRes titleRes: Int? = null,
    smallAvatar: Boolean = false,
) {
    if (users.isNotEmpty()) {
        item(
            key = "${prefix}_header",
            contentType = "header"
        ) {
            EloDivider()
            // Without a title resource, the header item holds only the divider.
            if (titleRes != null)
                ListHeaderView(stringResource(titleRes))
        }
        for (userItem in users) {
            item(
                key = "$prefix{${userItem.userId}}",
                contentType = "user_item",
            ) {
                // animateItem animates rows when they are inserted, removed or reordered, which
                // depends on the prefixed keys staying stable between states.
                FriendsUserItem(
                    actor = actorUser,
                    userItem = userItem,
                    coroutineScope = coroutineScope,
                    busy = busy == userItem.userId,
                    smallAvatar = smallAvatar,
                    onEvent = onEvent,
                    modifier = Modifier
                        .animateItem()
                        .fillMaxWidth(),
                )
            }
        }
    }
}

@Composable
private fun InviteFriends(
    modifier: Modifier = Modifier,
) {
    // Navigation is injected through Koin here, not read from the root scope as the entry
    // composable does.
    val navigation = koinInject<EloNavigation>()
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 30.dp, vertical = 20.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = stringResource(R.string.friends_invite_headline),
            textAlign = TextAlign.Center,
            style = EloTheme.typography.subtitle1,
        )
        Text(
            text = stringResource(R.string.friends_invite_subline),
            textAlign = TextAlign.Center,
            style = EloTheme.typography.caption,
        )
        // The invite button opens the GameStart screen with Invite arguments instead of a separate
        // invite screen.
        EloButton(
            text = stringResource(R.string.friends_invite_button),
            modifier = Modifier.padding(top = 15.dp),
            onClick = {
                navigation.navigate(
                    screenName = ScreenName.GameStart,
                    args = GameStartArgs.Invite,
                )
            },
        )
    }
}
