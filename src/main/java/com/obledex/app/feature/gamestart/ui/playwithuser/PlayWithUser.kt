/*
 * Renders the screen for starting a game against a chosen user. It obtains a
 * PlayWithUserViewModel, collects its state and shows a loading indicator, an error view or a lazy
 * list built from the loaded state. User actions are not handled here: they go back to the view
 * model as ChangeLanguage or CreateMatch events through handleEvent, and the screen only redraws
 * when a new state is emitted.
 */
package com.obledex.app.feature.gamestart.ui.playwithuser

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.DefaultErrorState
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.Loading
import com.obledex.app.compose.ui.navigation.LocalViewModel
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationViewModel
import com.obledex.app.feature.gamestart.R
import com.obledex.app.feature.gamestart.ui.common.GameNotAvailableBanner
import com.obledex.app.feature.gamestart.ui.common.GameStartButton
import com.obledex.app.feature.gamestart.ui.gameprofile.ui.GameProfileActionDescription
import com.obledex.app.feature.gamestart.ui.gameprofile.ui.GameProfileHeader

import org.koin.core.context.GlobalContext

@Composable
fun PlayWithUser() {
    // Resolved from Koin's global context and read only inside the remember block, to find the
    // current screen when no view model is provided locally.
    val navigation = GlobalContext.get().get<EloNavigation>()
    val current = LocalViewModel.current
    // Spread into getViewModel below, so the view model is requested with no extra arguments.
    val parameters = emptyArray<Any?>()
    // Use the locally provided view model, or the one of the current screen, and resolve the screen's view model from it
    val viewModel: PlayWithUserViewModel = remember(parameters) {
        // A locally provided view model takes precedence over the current screen's one.
        val owner = current ?: navigation.navigatorController.state.value.currentScreen?.viewModel
        // Throws IllegalArgumentException naming the current screen when neither source yields a
        // view model.
        requireNotNull(owner) {
            "no view model associated with screen ${navigation.navigatorController.state.value.currentScreen?.name}"
        }
        // The owner may already be the wanted view model; otherwise it is cast to
        // NavigationViewModel, which throws ClassCastException if it is neither type.
        if (PlayWithUserViewModel::class.isInstance(owner)) {
            owner as PlayWithUserViewModel
        } else {
            (owner as NavigationViewModel).getViewModel(PlayWithUserViewModel::class, *parameters) as PlayWithUserViewModel
        }
    }

    // Each new state emission recomposes the when below.
    val value by viewModel.state.collectAsState()

    // Binding the value to a local lets the Loaded branch smart-cast and read its fields.
    when (val state = value) {
        PlayWithUserViewModel.State.Loading -> Loading()
        PlayWithUserViewModel.State.Error -> DefaultErrorState(modifier = Modifier.fillMaxSize())
        is PlayWithUserViewModel.State.Loaded -> Loaded(viewModel, state)
    }
}

@Composable
private fun Loaded(viewModel: PlayWithUserViewModel, state: PlayWithUserViewModel.State.Loaded) {
    val target = state.user
    val contentPadding = PaddingValues(bottom = 20.dp)
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = contentPadding
    ) {
        // Fixed keys let LazyColumn keep each item's identity when the banner item appears or
        // disappears between states.
        item(key = "header") {
            // A picked language is forwarded as a ChangeLanguage event; the header changes only
            // once the view model emits the new state.
            GameProfileHeader(
                actor = state.actor,
                gamePackage = state.gamePackage,
                language = state.contentLanguage,
                bookmark = state.bookmark,
                modifier = Modifier.fillMaxWidth().padding(bottom = 12.dp),
                false,
                activeMatchCount = state.activeMatchCount,
                onChangeLanguage = { viewModel.handleEvent(PlayWithUserViewModel.Event.ChangeLanguage(it)) }
            )
        }

        // The banner is added only for an unavailable game, but the start button is still shown,
        // with its enabled flag taken from isButtonEnabled.
        if (!state.available) {
            item(key = "not_available") {
                GameNotAvailableBanner(
                    gameName = state.gamePackage.name,
                    modifier = Modifier.padding(vertical = 24.dp)
                )
            }
        }

        item(key = "button") {
            Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
                Spacer(Modifier.height(20.dp))

                // The label is formatted with the opponent's username, and the button spins while
                // creatingMatch is true; a click always sends CreateMatch, so enabled is what
                // blocks repeated requests.
                GameStartButton(
                    text = stringResource(R.string.user_opponent_play_with, target.username),
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 45.dp),
                    spinning = state.creatingMatch,
                    enabled = state.isButtonEnabled,
                    price = state.price,
                    badge = state.badge,
                    onClick = { viewModel.handleEvent(PlayWithUserViewModel.Event.CreateMatch) },
                )

                // When a match is already running, a caption names the game and the opponent under
                // the button.
                if (state.hasActiveMatch) {
                    val text = stringResource(
                        R.string.select_player_action_already_playing_with,
                        state.gamePackage.name,
                        target.username
                    )
                    Text(
                        text = text,
                        modifier = Modifier.fillMaxWidth().padding(horizontal = 24.dp),
                        color = EloTheme.colors.neutralDarkColor,
                        textAlign = TextAlign.Center,
                        style = EloTheme.typography.caption,
                    )
                }

                GameProfileActionDescription(
                    headline = R.string.game_profile_play_against_description_headline,
                    subline = R.string.game_profile_play_against_description_subline
                )
            }
        }
    }
}
