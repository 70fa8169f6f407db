/*
 * Renders a friends search screen: a search field on top with results below. The public entry
 * finds a FriendsSearchViewModel, collects its State and passes it, with handleEvent as the event
 * sink, to the private stateless overload inside ProvideOnlineStatus. The layout owns the typed
 * text and reports each change as a SearchTextChanged event. The content below picks one of three
 * cases from state.results: null shows an invite row, an empty list shows an empty state naming
 * the search term, and otherwise a scrolling list of users opens their profile on tap.
 */
package com.obledex.app.feature.friends.ui.search

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.imeNestedScroll
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.EmptyStateView
import com.obledex.app.compose.ui.LocalOnlineStatus
import com.obledex.app.compose.ui.ProvideOnlineStatus
import com.obledex.app.compose.ui.SearchField
import com.obledex.app.compose.ui.SearchLayoutDefaults
import com.obledex.app.compose.ui.UserRowItem
import com.obledex.app.compose.ui.UserRowItemLayout
import com.obledex.app.compose.ui.navigation.LocalViewModel
import com.obledex.app.core.android.assets.EloEmptyStateUris
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationViewModel
import com.obledex.app.core.components.navigator.UserProfileArgs
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.feature.friends.R

import org.koin.compose.koinInject
import org.koin.core.context.GlobalContext

@Composable
internal fun FriendsSearch() {
    val parameters = emptyArray<Any?>()
    val navigation = GlobalContext.get().scopeRegistry.rootScope.get<EloNavigation>()
    val screenViewModel = LocalViewModel.current
    // The view model comes from LocalViewModel first, then from the current navigator screen. If
    // neither exists, requireNotNull throws with the current screen's name. The empty parameters
    // array is spread into getViewModel and is also the key passed to remember.
    val friendsSearchViewModel = remember(parameters) {
        // Use the provided view model, otherwise the one of the current screen
        val owner = screenViewModel ?: navigation.navigatorController.state.value.currentScreen?.viewModel
        requireNotNull(owner) {
            "no view model associated with screen ${navigation.navigatorController.state.value.currentScreen?.name}"
        }
        // An owner that is already a FriendsSearchViewModel is used as is. Any other owner is cast
        // to NavigationViewModel, which throws ClassCastException if it is not one, and asked for
        // a child FriendsSearchViewModel.
        if (FriendsSearchViewModel::class.isInstance(owner)) {
            owner as FriendsSearchViewModel
        } else {
            (owner as NavigationViewModel).getViewModel(FriendsSearchViewModel::class, *parameters)
        }
    }

    // Each new State emitted by the view model recomposes the stateless overload with it.
    val state by friendsSearchViewModel.state.collectAsState()

    // Supplies LocalOnlineStatus, which each result row reads to show that user's status.
    ProvideOnlineStatus {
        FriendsSearch(state = state, onEvent = friendsSearchViewModel::handleEvent)
    }
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun FriendsSearch(
    state: FriendsSearchViewModel.State,
    onEvent: (FriendsSearchViewModel.Event) -> Unit,
) {
    // Used only by result rows to open ScreenName.UserProfile for the tapped user.
    val navigation = koinInject<EloNavigation>()
    val topPadding = WindowInsets.ime.asPaddingValues().calculateTopPadding()
    val bottomPadding = WindowInsets.ime.asPaddingValues().calculateBottomPadding()

    FriendsSearchLayout(
        isSearching = state.isSearching,
        onEvent = onEvent,
        modifier = Modifier.imePadding(),
    ) {
        val results = state.results
        // Null is handled apart from an empty list: null shows a clickable row that sends
        // Event.Invite instead of an empty-results message.
        if (results == null) {
            UserRowItemLayout(
                ComposableSingletonsFriendsSearchView.`lambda-2`,
                ComposableSingletonsFriendsSearchView.`lambda-3`,
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { onEvent(FriendsSearchViewModel.Event.Invite) },
            )
        } else if (results.isEmpty()) {
            // The Box fills the space left under the search field, and align(Center) puts the
            // empty state in its middle despite the TopStart default.
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.TopStart,
            ) {
                // The headline string is formatted with state.searchTerm, so it names the query
                // that found nothing.
                EmptyStateView(
                    headline = stringResource(
                        R.string.friends_search_results_empty_headline,
                        state.searchTerm,
                    ),
                    subline = stringResource(R.string.friends_search_results_empty_subline),
                    uri = EloEmptyStateUris.search,
                    modifier = Modifier.align(Alignment.Center),
                )
            }
        } else {
            val listState = rememberLazyListState()

            // Keyed on results, so each new results list that is not equal to the last one
            // restarts the effect and animates back to the first row. An equal list keeps the
            // scroll position.
            LaunchedEffect(results) {
                listState.animateScrollToItem(index = 0)
            }

            LazyColumn(
                state = listState,
                modifier = Modifier
                    .fillMaxSize()
                    .imeNestedScroll(),
            ) {
                for (user in results) {
                    // Keys are built from userId and LazyColumn needs them unique, so a results
                    // list with the same userId twice throws at layout time.
                    item(key = "user{${user.userId}}") {
                        val onlineStatusList = LocalOnlineStatus.current

                        // onlineStatus is a map lookup by userId and is null for users absent from
                        // the map.
                        UserRowItem(
                            user = user.user,
                            info = user.info,
                            onlineStatus = onlineStatusList.value[user.userId],
                            actorUserId = state.actorUser?.userId,
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable { navigation.navigate(ScreenName.UserProfile, UserProfileArgs(userId = user.userId)) },
                        )
                    }
                }
            }
        }
    }
}


@Composable
private fun FriendsSearchLayout(
    isSearching: Boolean,
    onEvent: (FriendsSearchViewModel.Event) -> Unit,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    // The field text lives only here and survives recomposition of this layout. The view model
    // sees it only through the SearchTextChanged events sent from onTextChanged.
    val searchValue = remember { mutableStateOf(TextFieldValue()) }

    Column(modifier = modifier.fillMaxSize(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        SearchField(
            searchText = searchValue,
            modifier = Modifier.padding(top = 20.dp, bottom = SearchLayoutDefaults.headerContentPadding),
            isSearching = isSearching,
            withInitialFocus = true,
            placeholder = stringResource(R.string.friends_search_hint),
            onTextChanged = { query ->
                onEvent(FriendsSearchViewModel.Event.SearchTextChanged(query))
            },
        )

        // Content is placed under the search field in the same column, so it gets the rest of the
        // height after the field and its padding.
        content()
    }
}
