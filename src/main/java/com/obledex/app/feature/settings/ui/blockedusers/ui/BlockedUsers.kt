/*
 * Renders the blocked-users settings screen as a centered headline above a body chosen by the
 * bloc's state: a loading indicator, an empty-state view, or a scrolling list of users.
 * BlockedUsers resolves one BlockedUsersBloc and collects its state. It passes the bloc down to
 * the list so that each row's tap goes back to it as an ItemClicked event. Each row is drawn only
 * from its BlockedUserItem: isBusy goes to the unblock button, and isUnblocked swaps that button
 * for a disabled one with a check mark.
 */
package com.obledex.app.feature.settings.ui.blockedusers.ui

import androidx.compose.animation.Crossfade
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.Avatar
import com.obledex.app.compose.ui.EloTextButton
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.EmptyStateView
import com.obledex.app.compose.ui.Loading
import com.obledex.app.compose.ui.navigation.LocalViewModel
import com.obledex.app.core.android.assets.EloEmptyStateUris
import com.obledex.app.core.android.utils.asRelativeTimeSpanString
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationViewModel
import com.obledex.app.feature.settings.R
import com.obledex.app.feature.settings.ui.blockedusers.bloc.BlockedUserItem
import com.obledex.app.feature.settings.ui.blockedusers.bloc.BlockedUsersBloc
import com.obledex.app.feature.settings.ui.blockedusers.bloc.BlockedUsersEvent
import com.obledex.app.feature.settings.ui.blockedusers.bloc.BlockedUsersState

import org.koin.core.context.GlobalContext

@Composable
fun BlockedUsers() {
    // The empty array serves as the remember key and is spread into getViewModel, so no extra
    // arguments reach the bloc lookup.
    val parameters = emptyArray<Any?>()
    val navigation = GlobalContext.get().get<EloNavigation>()
    val localViewModel = LocalViewModel.current
    // Uses the local view model, falling back to the current screen's one
    val bloc = remember(parameters) {
        val viewModel = localViewModel
            ?: navigation.navigatorController.state.value.currentScreen?.viewModel
        // Throws IllegalArgumentException, naming the current screen, when neither the local view
        // model nor the screen's view model is present.
        requireNotNull(viewModel) {
            "no view model associated with screen ${navigation.navigatorController.state.value.currentScreen?.name}"
        }
        // A view model that is already the bloc is used as is. Otherwise it must be a
        // NavigationViewModel that can supply a BlockedUsersBloc; any other type fails the cast
        // with ClassCastException.
        if (BlockedUsersBloc::class.isInstance(viewModel)) {
            viewModel as BlockedUsersBloc
        } else {
            (viewModel as NavigationViewModel).getViewModel(BlockedUsersBloc::class, *parameters)
        }
    }
    // Seeding with currentState lets the first frame show the bloc's present state instead of
    // waiting for the next emission.
    val state by bloc.collectAsState(initial = bloc.currentState)
    Column(modifier = Modifier.fillMaxWidth()) {
        Text(
            text = stringResource(id = R.string.blocked_users_headline),
            modifier = Modifier
                .padding(start = 15.dp, top = 30.dp, end = 15.dp, bottom = 15.dp)
                .fillMaxWidth(),
            color = EloTheme.colors.contentColor,
            style = EloTheme.typography.subtitle1,
            textAlign = TextAlign.Center,
        )
        // Binding the state to s allows the smart cast to Loaded, which a delegated property does
        // not permit.
        when (val s = state) {
            BlockedUsersState.Loading -> {
                // weight(1f) lets the spinner take the column height left below the headline; the
                // empty-state branch gets no weight.
                Loading(modifier = Modifier.weight(1f))
            }

            BlockedUsersState.Empty -> {
                EmptyStateView(
                    headline = stringResource(id = R.string.blocked_users_empty_state_headline),
                    null,
                    uri = EloEmptyStateUris.empty
                )
            }

            is BlockedUsersState.Loaded -> {
                Loaded(bloc = bloc, loaded = s, Modifier.weight(1f))
            }
        }
    }
}

@Composable
private fun Loaded(
    bloc: BlockedUsersBloc,
    loaded: BlockedUsersState.Loaded,
    modifier: Modifier = Modifier,
) {
    LazyColumn(
        modifier = modifier
            .fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        // Keying each row by its id keeps a row's composition, including its Crossfade, with the
        // same user when the list changes. Two items with the same id would give duplicate keys,
        // which LazyColumn rejects at runtime.
        loaded.userItems.forEach { item ->
            item(key = item.id.toString()) {
                // This one callback serves both the row tap and the unblock button, so both send
                // the same ItemClicked event.
                UserItem(
                    item = item,
                    onClick = { bloc.add(BlockedUsersEvent.ItemClicked(item)) }
                )
            }
        }
    }
}

@Composable
private fun UserItem(
    item: BlockedUserItem,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    // The whole row is clickable, so tapping it sends ItemClicked even after the user shows as
    // unblocked, when the button itself is disabled.
    Row(
        modifier = modifier.clickable(onClick = onClick),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Avatar(
            url = item.user.avatarURL,
            modifier = Modifier
                .padding(start = 12.dp, top = 6.dp, bottom = 6.dp)
                .size(38.dp)
        )
        val colors = EloTheme.colors
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(start = 12.dp)
        ) {
            Text(
                text = item.displayName,
                style = EloTheme.typography.subtitle2,
                color = colors.contentColor,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
            // An unblocked item shows the success message in the primary color. Otherwise it shows
            // the blocked text filled with the relative time of item.timestamp in the neutral
            // color.
            Text(
                text =
                if (item.isUnblocked) {
                    stringResource(id = R.string.blocked_users_successfully_unblocked)
                } else {
                    stringResource(
                        R.string.blocked_users_blocked,
                        item.timestamp.asRelativeTimeSpanString(LocalContext.current)
                    )
                },
                style = EloTheme.typography.caption,
                color = if (item.isUnblocked) colors.primaryColor else colors.neutralDarkColor,
            )
        }
        // Crossfade animates between the active and the finished button whenever isUnblocked flips
        // for this row.
        Crossfade(
            targetState = item.isUnblocked,
            label = "BlockAction",
            modifier = Modifier.padding(horizontal = 12.dp)
        ) {
            if (it) {
                Box(contentAlignment = Alignment.TopStart) {
                    // The disabled, transparent button shows the same label, so this state keeps
                    // the button's slot and the check icon is drawn over its right end.
                    EloTextButton(
                        onClick = { },
                        text = stringResource(id = R.string.blocked_users_unblock),
                        color = Color.Transparent,
                        enabled = false
                    )
                    Icon(
                        painter = painterResource(id = com.obledex.app.ui.assets.R.drawable.icon_check),
                        contentDescription = null,
                        tint = colors.primaryColor,
                        modifier = Modifier
                            .align(Alignment.CenterEnd)
                            .size(18.dp)
                    )
                }
            } else {
                // The active button calls the row's onClick, and isBusy is passed to it as busy
                // while the unblock request is pending.
                EloTextButton(
                    onClick = onClick,
                    text = stringResource(id = R.string.blocked_users_unblock),
                    color = colors.secondaryColor,
                    busy = item.isBusy
                )
            }
        }
    }
}
