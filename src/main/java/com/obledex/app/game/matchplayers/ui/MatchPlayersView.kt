/*
 * Renders the match-players screen from a view model's state as a loading indicator, a not-found
 * message, or a loaded panel with a cropped banner, a headline, the players in up to two rows and
 * an OK button. MatchPlayers resolves its MatchPlayersViewModel, collects it as Compose state and
 * switches on that state. The OK button sends OkClicked back through the model's add method.
 * Player draws one user as an avatar above a username row.
 */
package com.obledex.app.game.matchplayers.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.EloButton
import com.obledex.app.compose.ui.EloImage
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.Loading
import com.obledex.app.compose.ui.UserAvatar
import com.obledex.app.compose.ui.UsernameRow
import com.obledex.app.compose.ui.navigation.LocalViewModel
import com.obledex.app.core.android.coil.CropTransformation
import com.obledex.app.core.business.user.OnlineStatus
import com.obledex.app.core.business.user.User
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationViewModel
import com.obledex.app.core.utils.limit
import com.obledex.app.game.R
import com.obledex.app.game.matchplayers.bloc.MatchPlayersEvent
import com.obledex.app.game.matchplayers.bloc.MatchPlayersState
import com.obledex.app.game.matchplayers.bloc.MatchPlayersViewModel
import com.obledex.app.ui.foundation.R as FoundationR

import org.koin.core.context.GlobalContext

@Composable
fun MatchPlayers() {
    // Spread into getViewModel when the view model is built by a NavigationViewModel; it is empty
    // here, so no extra arguments are passed.
    val parameters = arrayOf<Any?>()
    // Navigation is looked up from the global Koin context on each composition.
    val navigation = GlobalContext.get().get<EloNavigation>()
    val current = LocalViewModel.current
    // Resolve the view model from the composition local or the current screen of the navigator
    val model = remember(parameters) {
        // A view model from the composition local wins; the current navigator screen's view model
        // is used only when the local is null.
        val viewModel = current ?: navigation.navigatorController.state.value.currentScreen?.viewModel
        // When both sources are null this throws IllegalArgumentException, naming the current
        // screen, or null if there is none.
        requireNotNull(viewModel) {
            "no view model associated with screen ${navigation.navigatorController.state.value.currentScreen?.name}"
        }
        // A resolved model that is already a MatchPlayersViewModel is used as is. Any other model
        // is cast to NavigationViewModel to obtain a child, so a model of some third type fails
        // with ClassCastException.
        if (MatchPlayersViewModel::class.isInstance(viewModel)) {
            viewModel as MatchPlayersViewModel
        } else {
            (viewModel as NavigationViewModel).getViewModel(MatchPlayersViewModel::class, *parameters)
        }
    }
    // Seeding with currentState lets the first frame show the model's present state instead of
    // waiting for an emission.
    val viewState = model.collectAsState(model.currentState)
    // The method reference is remembered per model so the click lambda below keeps the same target
    // across recompositions.
    val onEvent = remember(model) { model::add }

    when (val state = viewState.value) {
        MatchPlayersState.Loading -> {
            // The minimum height keeps the area from collapsing to the spinner's own size while
            // loading.
            Loading(modifier = Modifier.defaultMinSize(minHeight = 200.dp))
        }
        MatchPlayersState.NotFound -> {
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    text = stringResource(R.string.match_players_not_found),
                    color = EloTheme.colors.contentColor,
                    style = EloTheme.typography.body2
                )
            }
        }
        is MatchPlayersState.Loaded -> {
            Column(
                modifier = Modifier.fillMaxWidth(),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {

                EloImage(
                    data = state.gamePackage.stripeUrl,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(52.dp),
                    requestBuilder = { transformations(CropTransformation.CENTER_CROP) },
                    crossfade = true,
                )

                Text(
                    text = stringResource(R.string.match_players_headline),
                    modifier = Modifier.padding(top = 24.dp),
                    color = EloTheme.colors.contentColor,
                    style = EloTheme.typography.subtitle1
                )

                Row(
                    modifier = Modifier.padding(top = 24.dp),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.Top
                ) {
                    // The first row takes limit(3) of the players, and the second row starts at
                    // index 3. With five players, the second row holds indices 3 and 4.
                    state.players.limit(3).forEach { player ->
                        val status = state.onlineStatus[player.userId]
                        // Matching on userId marks the acting user's own entry for UsernameRow.
                        val isActor = player.userId == state.actor.userId
                        Player(player, status, modifier = Modifier.width(70.dp), isActor = isActor)
                    }
                }

                // The second row exists only past three players and has no cap, so ten players
                // would put seven 70dp cells in it.
                if (state.players.size > 3) {
                    Row(
                        modifier = Modifier.padding(top = 5.dp),
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.Top
                    ) {
                        state.players.subList(3, state.players.size).forEach { player ->
                            val status = state.onlineStatus[player.userId]
                            val isActor = player.userId == state.actor.userId
                            Player(player, status, modifier = Modifier.width(70.dp), isActor = isActor)
                        }
                    }
                }

                // The screen only reports the click; any navigation or dismissal that follows is
                // left to the view model.
                EloButton(stringResource(FoundationR.string.button_label_ok),
                    onClick = { onEvent(MatchPlayersEvent.OkClicked) },
                    modifier = Modifier.padding(top = 20.dp, bottom = 24.dp))

            }
        }
    }
}

/**
 * Width comes from the caller, 70dp at both call sites, while the avatar is fixed at 58dp.
 */
@Composable
private fun Player(user: User, status: OnlineStatus?, modifier: Modifier = Modifier, isActor: Boolean = false) {
    Column(modifier = modifier, horizontalAlignment = Alignment.CenterHorizontally) {
        UserAvatar(user, modifier = Modifier.size(58.dp))
        UsernameRow(user, onlineStatus = status, isActor = isActor, textStyle = EloTheme.typography.overlineBold)
    }
}
