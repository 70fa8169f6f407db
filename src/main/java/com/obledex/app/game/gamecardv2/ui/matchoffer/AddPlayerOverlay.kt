/*
 * Shows a bottom action sheet for picking a player to invite to a match offer. It resolves an
 * AddPlayerViewModel, collects its state and renders a headline followed by a spinner or a search
 * field above a lazy list. Non-null search results replace the default content, which is an
 * optional invitation link followed by friends and recents sections. Every user row sends an
 * Invite event back to the same view model. Rows for users who already play are dimmed and cannot
 * be clicked.
 */
package com.obledex.app.game.gamecardv2.ui.matchoffer

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.obledex.app.compose.ui.ActionSheetProperties
import com.obledex.app.compose.ui.BusyOverlayWithContent
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.Loading
import com.obledex.app.compose.ui.LocalOnlineStatus
import com.obledex.app.compose.ui.ProvideOnlineStatus
import com.obledex.app.compose.ui.SearchField
import com.obledex.app.compose.ui.SearchLayoutDefaults
import com.obledex.app.compose.ui.UserRowItem
import com.obledex.app.compose.ui.showActionSheet
import com.obledex.app.compose.ui.invitation.InvitationLinkInfo
import com.obledex.app.compose.ui.navigation.LocalViewModel
import com.obledex.app.core.business.friends.ExtendedUser
import com.obledex.app.core.business.game.MatchOfferContext
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationViewModel
import com.obledex.app.game.R
import com.obledex.app.game.gamecardv2.viewmodel.AddPlayerViewModel
import com.obledex.app.game.gamecardv2.viewmodel.AddPlayerViewModel.Event
import org.koin.core.context.GlobalContext

/**
 * Opens the sheet with zero padding, so AddPlayer sets all spacing itself through its own
 * modifiers.
 */
@Composable
fun addPlayer(matchOfferContext: MatchOfferContext) = showActionSheet(
    properties = ActionSheetProperties(PaddingValues(0.dp)),
    content = { AddPlayer(matchOfferContext) }
)

@Composable
private fun AddPlayer(matchOfferContext: MatchOfferContext) {
    // The match offer context is packed into an array so it can be spread as the constructor
    // arguments for getViewModel below.
    val parameters = arrayOf<Any?>(matchOfferContext)
    val navigation = GlobalContext.get().get<EloNavigation>()
    val localViewModel = LocalViewModel.current
    // Resolution order is the locally provided view model, then the current screen's view model.
    // If neither exists, requireNotNull throws an IllegalArgumentException naming the screen. A
    // direct AddPlayerViewModel is used as is. Anything else is cast to NavigationViewModel, which
    // builds one from the context, and that cast throws if the holder is another type.
    val viewModel = remember(parameters) {
        // Falls back to the view model of the current screen when none is provided locally
        val current = localViewModel ?: navigation.navigatorController.state.value.currentScreen?.viewModel
        requireNotNull(current) {
            "no view model associated with screen " + navigation.navigatorController.state.value.currentScreen?.name
        }
        if (AddPlayerViewModel::class.isInstance(current)) current as AddPlayerViewModel
        else (current as NavigationViewModel).getViewModel(AddPlayerViewModel::class, *parameters)
    }
    // Each emission of the view model's state flow recomposes the sheet.
    val state by viewModel.state.collectAsState()
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = stringResource(R.string.add_player_headline, matchOfferContext.gamePackage.name),
            modifier = Modifier
                .padding(top = 40.dp)
                .fillMaxWidth()
                .padding(horizontal = 24.dp),
            color = EloTheme.colors.contentColor,
            style = EloTheme.typography.subtitle1,
            textAlign = TextAlign.Center
        )
        // Binding the state to a local val lets the Loaded branch smart-cast it and read its
        // fields.
        when (val value = state) {
            AddPlayerViewModel.State.Loading -> Loading()
            is AddPlayerViewModel.State.Loaded -> {
                // Supplies the LocalOnlineStatus map that every row in users reads by user id.
                ProvideOnlineStatus {
                    // The typed text lives only in this composition. The view model sees it only
                    // through SearchTextChanged events.
                    val search = remember { mutableStateOf(TextFieldValue()) }
                    // The change callback is remembered per view model, so SearchField gets the
                    // same lambda across recompositions.
                    SearchField(
                        search,
                        modifier = Modifier.padding(top = 24.dp, bottom = SearchLayoutDefaults.headerContentPadding),
                        isSearching = value.isSearching,
                        withInitialFocus = false,
                        placeholder = stringResource(R.string.add_player_search_hint),
                        onTextChanged = remember(viewModel) { { viewModel.handleEvent(Event.SearchTextChanged(it)) } }
                    )
                    // The list content lambda is not composable and cannot call stringResource, so
                    // section headlines are read from the Android context instead.
                    val androidContext = LocalContext.current
                    LazyColumn(
                        modifier = Modifier
                            .padding(top = 0.dp)
                            .fillMaxWidth(),
                        contentPadding = PaddingValues(
                            bottom = 20.dp
                        ),
                        content = remember(value, androidContext, viewModel) {
                            // The content builder is rebuilt whenever the Loaded state, context or
                            // view model changes, so each new state produces a fresh set of list
                            // items.
                            @Suppress("LocalContextGetResourceValueCall")
                            {
                                when {
                                    // Any non-null searchResults wins, even an empty list, which
                                    // shows the empty message instead of friends and recents. Only
                                    // null falls back to the default sections.
                                    value.searchResults != null -> {
                                        if (value.searchResults.isEmpty()) item(
                                            key = "empty_search_results",
                                            content = {
                                                Text(
                                                    text = stringResource(R.string.add_player_empty_search_results),
                                                    modifier = Modifier
                                                        .padding(top = 40.dp, bottom = 20.dp)
                                                        .fillMaxWidth()
                                                        .padding(horizontal = 24.dp),
                                                    color = EloTheme.colors.contentColorHalf,
                                                    style = EloTheme.typography.body1,
                                                    textAlign = TextAlign.Center
                                                )
                                            }
                                        )
                                        else users(
                                            value,
                                            "search",
                                            androidContext.getString(R.string.add_player_search_results),
                                            value.searchResults,
                                            viewModel::handleEvent
                                        )
                                    }

                                    else -> {
                                        // Default sections appear in a fixed order: invitation
                                        // link, friends, recents. An empty friends or recents list
                                        // is skipped along with its header.
                                        if (value.invitationLink != null) item(
                                            key = "invitation_link",
                                            content = {
                                                InvitationLinkInfo(
                                                    invitationLink = value.invitationLink,
                                                    headline = stringResource(R.string.add_player_invitation_headline),
                                                    buttonLabel = stringResource(R.string.add_player_invitation_button)
                                                )
                                            }
                                        )
                                        if (value.friends.isNotEmpty()) users(
                                            value,
                                            "friend",
                                            androidContext.getString(R.string.add_player_friends),
                                            value.friends,
                                            viewModel::handleEvent
                                        )
                                        if (value.recents.isNotEmpty()) users(
                                            value,
                                            "recent",
                                            androidContext.getString(R.string.add_player_recents),
                                            value.recents,
                                            viewModel::handleEvent
                                        )
                                    }
                                }
                            }
                        }
                    )
                }
            }
        }
    }
}

/**
 * Emits one header item keyed prefix_header, then one item per user keyed by prefix and user id.
 * For example, prefix "friend" and user 42 give "friend_42". The same user can therefore sit in
 * both friends and recents without a key clash. Within one list, user ids must differ, because
 * lazy list keys must be unique.
 */
private fun LazyListScope.users(state: AddPlayerViewModel.State.Loaded, prefix: String, headline: String, users: List<ExtendedUser>, onEvent: (Event) -> Unit) {
    val actor = state.actor
    item(prefix + "_header") {
        Text(
            text = headline,
            modifier = Modifier
                .padding(top = 20.dp)
                .fillMaxWidth()
                .padding(horizontal = 24.dp),
            color = EloTheme.colors.contentColor,
            style = EloTheme.typography.subtitle1,
            textAlign = TextAlign.Center
        )
    }
    for (user in users) {
        // The shared contentType lets user rows from different sections reuse each other's
        // compositions while scrolling.
        item(key = prefix + "_" + user.userId, contentType = "user") {
            // A user already in the match is drawn at 0.3 alpha and its click is disabled, so it
            // cannot be invited twice.
            val isPlayer = user.userId in state.playerUserIds
            // The busy overlay covers only the row whose id equals state.inviting. Other rows stay
            // interactive during an invite.
            BusyOverlayWithContent(busy = state.inviting == user.userId) {
                val invitedUser = user.user
                val userInfo = user.info
                // The status comes from the map supplied by ProvideOnlineStatus and is null when
                // the user has no entry.
                val onlineStatus = LocalOnlineStatus.current.value[user.userId]
                // The actor's user id is passed so the row can relate the listed user to the
                // current user.
                UserRowItem(
                    user = invitedUser,
                    info = userInfo,
                    modifier = Modifier
                        .fillMaxWidth()
                        .alpha(if (isPlayer) 0.3f else 1f)
                        .clickable(enabled = !isPlayer, onClick = remember(onEvent, user) { { onEvent(Event.Invite(user.userId)) } }),
                    actorUserId = actor.userId,
                    onlineStatus = onlineStatus
                )
            }
        }
    }
}
