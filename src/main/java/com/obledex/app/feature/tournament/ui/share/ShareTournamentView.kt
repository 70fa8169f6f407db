/*
 * Shows a tournament-sharing screen: it finds a ShareTournamentViewModel, collects its state, and
 * shows either a loading indicator or the loaded content. The loaded content is a headline, a
 * search field that sends SearchTextChanged events, and a list. That list holds either the search
 * results or the invitation link followed by game partner, friend and recent user sections. Each
 * Invite tap marks the user in a snapshot map that all sections share, then sends an Invite event.
 * Because of that map, the check mark appears at once instead of waiting for new view model state.
 */
package com.obledex.app.feature.tournament.ui.share

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import com.obledex.app.compose.ui.EloButton
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.ListDivider
import com.obledex.app.compose.ui.Loading
import com.obledex.app.compose.ui.SearchField
import com.obledex.app.compose.ui.SearchLayoutDefaults
import com.obledex.app.compose.ui.toSpanStyle
import com.obledex.app.compose.ui.UserRowItem
import com.obledex.app.compose.ui.invitation.InvitationLinkInfo
import com.obledex.app.compose.ui.navigation.LocalViewModel
import com.obledex.app.core.business.friends.ExtendedUser
import com.obledex.app.core.business.user.User
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationViewModel
import com.obledex.app.feature.events.R
import com.obledex.app.ui.assets.R as AssetsR
import org.koin.core.context.GlobalContext

@Composable
fun ShareTournament() {
    // Resolve the view model from the local provider or the current navigation screen
    val parameters = emptyArray<Any>()
    // Taken from the global Koin container instead of being injected, so Koin must be started
    // before this composable runs.
    val navigation = GlobalContext.get().get<EloNavigation>()
    val current = LocalViewModel.current
    val viewModel: ShareTournamentViewModel = remember(parameters) {
        // A view model from the local provider wins; otherwise the current navigation screen's
        // view model is used. If neither exists, requireNotNull throws with the current screen's
        // name in the message.
        val owner = current ?: navigation.navigatorController.state.value.currentScreen?.viewModel
        requireNotNull(owner) {
            "no view model associated with screen ${navigation.navigatorController.state.value.currentScreen?.name}"
        }
        // The owner is used as is when it is already this screen's view model. Otherwise the cast
        // to NavigationViewModel must succeed, and that owner builds the child view model.
        if (owner is ShareTournamentViewModel) {
            owner
        } else {
            (owner as NavigationViewModel).getViewModel(ShareTournamentViewModel::class, *parameters)
        }
    }
    // Starting from currentState lets the first frame render the view model's latest state instead
    // of a default.
    val baseState by viewModel.collectAsState(viewModel.currentState)
    // Kept per view model so the same function instance is handed down across recompositions.
    val dispatchEvent = remember(viewModel) { viewModel::add }
    when (val state = baseState) {
        ShareTournamentViewModel.State.Loading -> Loading()
        is ShareTournamentViewModel.State.Loaded -> {
            Loaded(
                loaded = state,
                dispatchEvent = dispatchEvent,
                modifier = Modifier.fillMaxSize(),
            )
        }
    }
}

@Composable
private fun Loaded(
    loaded: ShareTournamentViewModel.State.Loaded,
    dispatchEvent: (ShareTournamentViewModel.Event) -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The headline is formatted with the game package name, which also appears in the game
        // partners divider.
        Text(
            text = stringResource(R.string.share_tournament_headline, loaded.gamePackage.name),
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    start = 30.dp,
                    top = 35.dp,
                    end = 30.dp,
                ),
            color = EloTheme.colors.contentColor,
            textAlign = TextAlign.Center,
            style = EloTheme.typography.subtitle1,
        )
        // The typed text lives here. Each change is also sent to the view model, which reports
        // back through loaded.searching and loaded.searchResults.
        val searchFieldTextState = remember { mutableStateOf(TextFieldValue()) }
        SearchField(
            searchText = searchFieldTextState,
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 20.dp),
            placeholder = stringResource(R.string.share_tournament_search_field_placeholder),
            isSearching = loaded.searching,
            onTextChanged = { value ->
                dispatchEvent(ShareTournamentViewModel.Event.SearchTextChanged(value))
            },
        )

        // Keyed by user id. Only key presence is checked, and the value is always true. It
        // survives recomposition but is never filled from loaded state.
        val invited = remember {
            mutableStateMapOf<String, Boolean>()
        }

        val context = LocalContext.current
        // weight(1f) makes the list take the height left below the headline and search field, so
        // it scrolls inside that space.
        LazyColumn(
            modifier = Modifier
                .weight(1f)
                .padding(top = SearchLayoutDefaults.headerContentPadding),
        ) {
            // Any search results replace all default content and get no divider. With an empty
            // result list, the invitation link and the non-empty sections are shown instead.
            if (loaded.searchResults.isNotEmpty()) {
                users(
                    actor = loaded.actor,
                    dividerText = null,
                    users = loaded.searchResults,
                    invited = invited,
                    dispatchEvent = dispatchEvent,
                )
            } else {
                // A fixed key keeps the invitation link item stable while the user sections around
                // it change.
                item("invitation_link") {
                    InvitationLinkInfo(
                        invitationLink = loaded.invitationLink,
                        headline = stringResource(R.string.share_tournament_invitation_link_headline),
                        buttonLabel = stringResource(R.string.share_tournament_invitation_link_button_label),
                        modifier = Modifier.padding(vertical = 6.dp),
                        infoDialogTitle = stringResource(R.string.share_tournament_invitation_link_info_dialog_title),
                        infoDialogMessage = stringResource(R.string.share_tournament_invitation_link_info_dialog_message),
                    )
                }
                // This divider needs the package name as a format argument, so the text is
                // resolved here and the String overload is called directly.
                if (loaded.gamePartners.isNotEmpty()) {
                    users(
                        actor = loaded.actor,
                        dividerText = context.getString(
                            R.string.share_tournament_game_partners_divider_label,
                            loaded.gamePackage.name,
                        ),
                        users = loaded.gamePartners,
                        invited = invited,
                        dispatchEvent = dispatchEvent,
                    )
                }
                // Friends and recents use plain labels, so the resource id overload resolves them.
                if (loaded.friends.isNotEmpty()) {
                    users(
                        actor = loaded.actor,
                        context = context,
                        dividerTextId = R.string.share_tournament_friends_divider_label,
                        users = loaded.friends,
                        invited = invited,
                        dispatchEvent = dispatchEvent,
                    )
                }
                if (loaded.recents.isNotEmpty()) {
                    users(
                        actor = loaded.actor,
                        context = context,
                        dividerTextId = R.string.share_tournament_recently_met_divider_label,
                        users = loaded.recents,
                        invited = invited,
                        dispatchEvent = dispatchEvent,
                    )
                }
            }
        }
    }
}

/**
 * Adds an optional sticky divider and then one item per user, keyed by userId. Rows for invited
 * users show an "invited" caption and a check icon; all other rows show an Invite button.
 */
private fun LazyListScope.users(
    actor: User,
    dividerText: String?,
    users: List<ExtendedUser>,
    invited: SnapshotStateMap<String, Boolean>,
    dispatchEvent: (ShareTournamentViewModel.Event) -> Unit,
) {
    if (dividerText != null) {
        // The divider is keyed by its own text. Its background is painted so that rows scrolling
        // beneath the sticky header stay hidden.
        stickyHeader(dividerText) {
            ListDivider(
                modifier = Modifier
                    .background(EloTheme.colors.baseColor)
                    .fillMaxWidth()
                    .padding(vertical = 6.dp),
                text = dividerText,
            )
        }
    }
    for (user in users) {
        item(user.userId) {
            val colors = EloTheme.colors
            // Reading the snapshot map inside the item makes this row recompose when its entry is
            // written.
            val wasInvited = user.userId in invited
            // The context supplies getString inside the annotated string builder.
            val context = LocalContext.current
            UserRowItem(
                user = user.user,
                info = user.info,
                actorUserId = actor.userId,
                infoText = if (wasInvited) {
                    buildAnnotatedString {
                        // The caption typography is turned into a span style tinted with the
                        // primary color, matching the check icon.
                        withStyle(EloTheme.typography.caption.toSpanStyle(colors.primaryColor)) {
                            append(context.getString(R.string.share_tournament_invited))
                        }
                    }
                } else {
                    null
                },
            ) {
                if (wasInvited) {
                    Icon(
                        painter = painterResource(AssetsR.drawable.icon_check),
                        contentDescription = null,
                        modifier = Modifier.size(24.dp),
                        tint = colors.primaryColor,
                    )
                } else {
                    val inviteLabel = stringResource(R.string.share_tournament_invite)
                    // The click handler is remembered against the map, the user and the
                    // dispatcher. It writes the map entry first, so this row swaps the button for
                    // the check icon, and then sends the event. Nothing here removes the entry
                    // afterwards, so the row keeps showing as invited.
                    val onInvite = remember(invited, user, dispatchEvent) {
                        {
                            invited[user.userId] = true
                            dispatchEvent(ShareTournamentViewModel.Event.Invite(user.userId))
                        }
                    }
                    EloButton(
                        text = inviteLabel,
                        onClick = onInvite,
                    )
                }
            }
        }
    }
}

/**
 * The LazyColumn content lambda is not composable, so stringResource cannot be used there. This
 * overload takes a Context, resolves the divider label from its resource id and passes it to the
 * String overload.
 */
private fun LazyListScope.users(
    actor: User,
    context: Context,
    dividerTextId: Int,
    users: List<ExtendedUser>,
    invited: SnapshotStateMap<String, Boolean>,
    dispatchEvent: (ShareTournamentViewModel.Event) -> Unit,
) {
    val dividerText = context.getString(dividerTextId)
    users(
        actor = actor,
        dividerText = dividerText,
        users = users,
        invited = invited,
        dispatchEvent = dispatchEvent,
    )
}
