/*
 * Renders the play-with-room screen: PlayWithRoom resolves a PlayWithRoomViewModel, collects its
 * state and shows a loading view, an error view or the Loaded layout. Loaded builds a two-item
 * lazy list: a game profile header, then a block with a start button. It sends user actions back
 * to the view model as ChangeLanguage and CreateMatch events. The button label, spinner, enabled
 * flag, active-offer caption and description texts all come from State.Loaded fields, so the view
 * model makes every choice and this UI only reflects it.
 */
package com.obledex.app.feature.gamestart.ui.playwithroom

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
import com.obledex.app.core.components.navigator.NavigatorState
import com.obledex.app.feature.gamestart.R
import com.obledex.app.feature.gamestart.ui.common.GameStartButton
import com.obledex.app.feature.gamestart.ui.gameprofile.ui.GameProfileActionDescription
import com.obledex.app.feature.gamestart.ui.gameprofile.ui.GameProfileHeader
import com.obledex.app.feature.gamestart.ui.playwithroom.PlayWithRoomViewModel.Event
import com.obledex.app.feature.gamestart.ui.playwithroom.PlayWithRoomViewModel.State

import org.koin.core.context.GlobalContext

@Composable
internal fun PlayWithRoom() {

    // Passed to getViewModel as extra construction arguments; here there are none.
    val parameters = emptyArray<Any>()
    // Fetches EloNavigation from the Koin root scope; its navigator state supplies the current
    // screen whose view model is used when LocalViewModel is null.
    val navigationViewModel = GlobalContext.get().scopeRegistry.rootScope.get<EloNavigation>()
    val current = LocalViewModel.current
    // Falls back to the view model of the current screen when none is provided locally
    val model = remember(parameters) {
        val viewModel = current
            ?: (navigationViewModel.navigatorController.state.value as NavigatorState).currentScreen?.viewModel
        // If neither the local nor the screen view model exists, require throws
        // IllegalArgumentException naming the current screen, or null when no screen is set.
        require(viewModel != null) {
            "no view model associated with screen ${(navigationViewModel.navigatorController.state.value as NavigatorState).currentScreen?.name}"
        }
        // A PlayWithRoomViewModel is used directly. Any other value is cast to NavigationViewModel
        // and asked for a PlayWithRoomViewModel. That cast throws ClassCastException if the value
        // is some other type.
        if (viewModel is PlayWithRoomViewModel) {
            viewModel
        } else {
            (viewModel as NavigationViewModel).getViewModel(PlayWithRoomViewModel::class, *parameters)
        }
    }

    // collectAsState subscribes to the model's state, so each new State value recomposes this when
    // and switches the branch shown.
    when (val state = model.state.collectAsState().value) {
        State.Loading -> Loading()
        State.Error -> DefaultErrorState(modifier = Modifier.fillMaxSize())
        is State.Loaded -> Loaded(model, state)
    }
}

@Composable
private fun Loaded(
    model: PlayWithRoomViewModel,
    state: State.Loaded
) {
    // The bottom content padding keeps the last item 20dp clear of the list's end.
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(bottom = 20.dp)
    ) {
        // The fixed keys "header" and "button" let LazyColumn match each item's composition state
        // across recompositions.
        item("header") {
            GameProfileHeader(
                state.actor,
                state.gamePackage,
                state.contentLanguage,
                state.bookmark,
                Modifier
                    .fillMaxWidth()
                    .padding(bottom = 12.dp),
                false,
                onChangeLanguage = { language ->
                    model.handleEvent(Event.ChangeLanguage(language))
                }
            )
        }
        item("button") {
            Column(
                modifier = Modifier.fillMaxWidth(),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Spacer(Modifier.height(20.dp))

                // The label follows selectOnly: when true it shows play_with_room_select_game,
                // otherwise select_player_suggest_game. While creatingMatch is true the button
                // spins, and isButtonEnabled controls whether CreateMatch can be sent.
                GameStartButton(
                    if (state.selectOnly) {
                        stringResource(R.string.play_with_room_select_game)
                    } else {
                        stringResource(R.string.select_player_suggest_game)
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 45.dp),
                    spinning = state.creatingMatch,
                    enabled = state.isButtonEnabled,
                    onClick = { model.handleEvent(Event.CreateMatch) },
                    price = state.price,
                    badge = state.badge
                )

                // The caption appears only while an offer is active, with the game package name
                // inserted into the string.
                if (state.hasActiveMatchOffer){
                    Text(
                        stringResource(
                            R.string.game_profile_room_offer_subline_expanded_active_match_offer,
                            state.gamePackage.name
                        ),
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 24.dp),
                        color = EloTheme.colors.neutralDarkColor,
                        textAlign = TextAlign.Center,
                        style = EloTheme.typography.caption
                    )
                }
                // The description pair uses the same selectOnly switch as the button label, so the
                // button text and its explanation always describe the same action.
                if (state.selectOnly) {
                    GameProfileActionDescription(
                        headline = R.string.game_profile_room_game_description_headline,
                        subline = R.string.game_profile_room_game_description_subline,
                    )
                } else {
                    GameProfileActionDescription(
                        headline = R.string.game_profile_match_offer_description_headline,
                        subline = R.string.game_profile_match_offer_description_subline,
                    )
                }
            }
        }
    }
}
