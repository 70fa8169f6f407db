/*
 * Renders the screen for picking users to add to a group, driven by a bloc whose state chooses
 * between a loading view, an error empty state and the loaded list. In the loaded case a
 * searchable lazy list of user sections sits under an invite bar, which is drawn over the list's
 * bottom only while at least one user is selected. Text changes and invite taps go back to the
 * bloc as GroupAddMembersEvent values through bloc::add. Each row gets its member, selection and
 * blacklist flags from the Loaded state. While state.filteredUsers is non-null, search results
 * replace the sectioned list.
 */
package com.obledex.app.feature.groups.ui.addmembers.ui

import androidx.annotation.StringRes
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imeNestedScroll
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.EloButton
import com.obledex.app.compose.ui.EloSurface
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.EmptyStateView
import com.obledex.app.compose.ui.ListDivider
import com.obledex.app.compose.ui.Loading
import com.obledex.app.compose.ui.ProvideOnlineStatus
import com.obledex.app.compose.ui.SearchField
import com.obledex.app.compose.ui.SearchLayoutDefaults
import com.obledex.app.compose.ui.navigation.LocalViewModel
import com.obledex.app.core.android.assets.EloEmptyStateUris
import com.obledex.app.core.business.friends.ExtendedUser
import com.obledex.app.core.business.group.GroupType
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationViewModel
import com.obledex.app.feature.groups.R
import com.obledex.app.ui.main.MainLayoutDefaults
import com.obledex.app.feature.groups.ui.addmembers.bloc.GroupAddMembersBloc
import com.obledex.app.feature.groups.ui.addmembers.bloc.GroupAddMembersEvent
import com.obledex.app.feature.groups.ui.addmembers.bloc.GroupAddMembersState
import com.obledex.app.feature.groups.ui.addmembers.bloc.GroupAddMembersState.Loaded
import com.obledex.app.ui.foundation.R as FoundationR

import org.koin.core.context.GlobalContext

@Composable
fun GroupAddMembers() {
    // An empty argument list that is also spread into getViewModel when the bloc has to be fetched
    // from a NavigationViewModel.
    val parameters = arrayOf<Any>()
    // EloNavigation comes from the Koin root scope, so its lookup does not depend on the current
    // screen's scope.
    val rootScope = GlobalContext.get().scopeRegistry.rootScope
    val navigation: EloNavigation = rootScope.get()
    val current = LocalViewModel.current
    val bloc = remember<GroupAddMembersBloc>(parameters) {
        // Prefer the locally provided view model, then the one of the current screen
        val viewModel = current ?: navigation.navigatorController.state.value.currentScreen?.viewModel
        // Fails with IllegalArgumentException naming the current screen when neither the
        // composition local nor the current screen supplies a view model.
        requireNotNull(viewModel) {
            "no view model associated with screen ${navigation.navigatorController.state.value.currentScreen?.name}"
        }
        // The view model found is used as is when it already is the bloc. Otherwise it is cast to
        // NavigationViewModel, which throws ClassCastException for any other type, and asked for a
        // GroupAddMembersBloc.
        if (viewModel is GroupAddMembersBloc) {
            viewModel
        } else {
            (viewModel as NavigationViewModel).getViewModel(GroupAddMembersBloc::class, *parameters)
        }
    }
    // Seeding with bloc.currentState lets the first frame show the bloc's present state instead of
    // a default.
    val state by bloc.collectAsState(bloc.currentState)
    when (val it = state) {
        GroupAddMembersState.Loading -> Loading()
        GroupAddMembersState.Error -> EmptyStateView(
            headline = stringResource(FoundationR.string.dialog_title_error),
            subline = null,
            uri = EloEmptyStateUris.empty,
            modifier = Modifier.fillMaxSize()
        )
        is Loaded -> ProvideOnlineStatus {
            // The list is drawn first and the invite bar second, so the bar overlays the list's
            // bottom edge.
            Box {
                GroupAddMemberItems(state = it, onEvent = bloc::add)
                if (it.selected.isNotEmpty()) {
                    InviteUsers(
                        state = it,
                        onEvent = bloc::add,
                        modifier = Modifier
                            .align(Alignment.BottomCenter)
                            .fillMaxWidth()
                    )
                }
            }
        }
    }
}

@Composable
private fun InviteUsers(
    state: Loaded,
    onEvent: (GroupAddMembersEvent) -> Unit,
    modifier: Modifier = Modifier
) {
    EloSurface(
        modifier = modifier,
        color = EloTheme.colors.baseColor,
        elevation = 10.dp
    ) {
        // For example, with memberLimit 10 and 7 members, 3 selected users give 10 <= 10, so the
        // button is enabled. A fourth selection disables it, though the bar stays visible.
        val inviteEnabled = state.selected.size + state.group.members.size <= state.memberLimit

        EloButton(
            modifier = Modifier
                .align(Alignment.Center)
                .padding(start = 45.dp, top = 15.dp, end = 45.dp, bottom = 15.dp),
            enabled = inviteEnabled,
            spinning = state.isInviting,
            onClick = { onEvent(GroupAddMembersEvent.InviteUsers) }
        ) {
            val context = LocalContext.current

            val buildText = buildAnnotatedString {
                // The selection count is passed twice: once to choose the plural form and once as
                // the format argument.
                append(context.resources.getQuantityString(
                    R.plurals.group_add_members_invite_button_label,
                    state.selected.size,
                    state.selected.size
                ))
                // The second line, in overline style, shows the free slots, memberLimit minus
                // current members. With 10 and 7 it reads for 3 whatever the selection is.
                withStyle(EloTheme.typography.overline.toSpanStyle()) {
                    append("\n")
                    append(
                        context.resources.getQuantityString(
                            R.plurals.group_add_members_max_invitable,
                            (state.memberLimit - state.group.members.size),
                            (state.memberLimit - state.group.members.size)
                        )
                    )
                }
            }

            Text(
                buildText,
                textAlign = TextAlign.Center
            )
        }
    }
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun GroupAddMemberItems(
    state: Loaded,
    onEvent: (GroupAddMembersEvent) -> Unit
) {
    // Keeps the filteredUsers seen in the previous composition, so leaving search shows up as a
    // change from non-null to null.
    val isSearching = remember { mutableStateOf<List<ExtendedUser>?>(null) }
    val searchInput = remember { mutableStateOf(TextFieldValue()) }

    // The search was left: drop the focus and clear the input
    if (isSearching.value != null && state.filteredUsers == null) {
        val focusManager = LocalFocusManager.current
        // With force = true, focus is cleared even if the focused search field would keep it,
        // which also lets the keyboard go.
        focusManager.clearFocus(force = true)
        searchInput.value = TextFieldValue()
    }

    // Assigned only after the check above, so the next composition compares against this frame's
    // value.
    isSearching.value = state.filteredUsers

    Column {
        // Passes the bloc's own isSearching flag, not the local isSearching holder above.
        UserSearch(
            searchInput = searchInput,
            isSearching = state.isSearching,
            onEvent = onEvent
        )

        val listState = rememberLazyListState()

        // Keyed on filteredUsers, so a new result list, or entering and leaving search, restarts
        // the effect and scrolls back to the first item.
        LaunchedEffect(state.filteredUsers) {
            listState.animateScrollToItem(0)
        }

        LazyColumn(
            modifier = Modifier
                .imePadding()
                .imeNestedScroll(),
            state = listState
        ) {
            // null means no active search and shows the sections. An empty list shows the
            // not-found state. Any other list is shown flat, without headers.
            if (state.filteredUsers == null) {
                // The public section reads state.public directly. The sections after it look their
                // users up by GroupType in state.users.
                userSection(
                    items = state.public,
                    headline = R.string.group_add_members_public_section,
                    state = state,
                    onEvent = onEvent
                )
                userSection(
                    groupType = GroupType.Friend,
                    state = state,
                    headline = FoundationR.string.default_group_name_friends,
                    onEvent = onEvent
                )
                userSection(
                    groupType = GroupType.RecentOpponent,
                    state = state,
                    headline = FoundationR.string.default_group_name_recent_opponents,
                    onEvent = onEvent
                )
                userSection(
                    groupType = GroupType.Private,
                    state = state,
                    headline = R.string.group_add_members_group_members_section_headline,
                    onEvent = onEvent
                )
            } else if (state.filteredUsers.isEmpty()) {
                item(key = "search_empty") {
                    EmptyStateView(
                        headline = stringResource(R.string.group_add_members_user_not_found_headline),
                        subline = null,
                        uri = EloEmptyStateUris.search,
                        modifier = Modifier.fillMaxWidth().padding(10.dp)
                    )
                }
            } else {
                items(
                    items = state.filteredUsers,
                    key = { it.userId }
                ) {
                    GroupAddMemberUserItem(
                        user = it,
                        state = state,
                        onEvent = onEvent
                    )
                }
            }

            // Leaves room below the last row for the navigation bar plus the overlaid invite bar,
            // so the last users can scroll clear of both.
            item(key = "bottom_spacing") {
                Spacer(Modifier.height(MainLayoutDefaults.navigationBarHeight + 100.dp))
            }
        }
    }
}

@Composable
private fun UserSearch(
    searchInput: MutableState<TextFieldValue>,
    isSearching: Boolean,
    onEvent: (GroupAddMembersEvent) -> Unit
) {
    // searchInput holds the field's text locally. Every change is also sent to the bloc as
    // SearchTextChanged, which drives filteredUsers.
    SearchField(
        searchText = searchInput,
        modifier = Modifier.padding(
            bottom = SearchLayoutDefaults.headerContentPadding,
            top = 24.dp,
        ),
        isSearching = isSearching,
        maxLines = 1,
        placeholder = stringResource(R.string.group_add_members_search_hint),
        onTextChanged = { onEvent(GroupAddMembersEvent.SearchTextChanged(it)) }
    )
}

private fun LazyListScope.userSection(
    groupType: GroupType,
    state: Loaded,
    @StringRes headline: Int,
    onEvent: (GroupAddMembersEvent) -> Unit
) {
    // A group type missing from the map becomes an empty list, which adds no rows and no header.
    val items = state.users[groupType]
    userSection(items ?: emptyList(), headline, state, onEvent)
}

private fun LazyListScope.userSection(
    items: List<ExtendedUser>,
    @StringRes headline: Int,
    state: Loaded,
    onEvent: (GroupAddMembersEvent) -> Unit
) {
    // The header is drawn inside the first row instead of as its own item, so an empty section
    // shows no divider and the header scrolls with that row.
    itemsIndexed(
        items = items,
        key = { _, u -> u.userId }
    ) { i, it ->
        if (i == 0) {
            ListDivider(
                modifier = Modifier.fillMaxWidth(),
                text = stringResource(headline)
            )
        }
        GroupAddMemberUserItem(it, state, onEvent)
    }
}

@Composable
private fun GroupAddMemberUserItem(
    user: ExtendedUser,
    state: Loaded,
    onEvent: (GroupAddMembersEvent) -> Unit
) {
    // Arguments are positional, so their order must match UserItem. The member entry is null when
    // the user is not in the group yet, and the actor's id is passed with the row flags.
    UserItem(
        user,
        state.group.members.find { it.userId == user.userId },
        state.selected.contains(user.userId),
        state.blacklist.contains(user.userId),
        onEvent,
        Modifier
            .fillMaxWidth()
            .height(EloTheme.itemSizes.smallListHeight),
        state.actor.userId
    )
}
