/*
 * Draws the full-screen overlay shown when a tournament round has no opponent, driven by the state
 * flow of a TournamentNoOpponentViewModel. TournamentNoOpponent finds the view model, collects its
 * state and shows a loading indicator until the Loaded state brings the actor, tournament and
 * scores. A mutable visibility flag goes to the points-and-rank page, and ContinueButton fades in
 * only while that flag is true. Pressing the button goes back to the view model's destination and
 * then opens the Tournament screen for the same tournament id.
 */
package com.obledex.app.feature.tournament.ui.noopponent

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.obledex.app.compose.ui.EloButton
import com.obledex.app.compose.ui.EloButtonDefaults
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.Loading
import com.obledex.app.compose.ui.clickableNoIndication
import com.obledex.app.compose.ui.darkenBackground
import com.obledex.app.compose.ui.navigation.LocalViewModel
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationDestination
import com.obledex.app.core.components.navigator.NavigationViewModel
import com.obledex.app.core.components.navigator.TournamentArgs
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.feature.events.R
import com.obledex.app.feature.tournament.ui.common.TournamentActorPopup
import com.obledex.app.feature.tournament.ui.match.ui.PointsAndRankPage
import com.obledex.app.feature.tournament.ui.match.ui.PointsSubline
import org.koin.compose.koinInject
import org.koin.core.context.GlobalContext

@Composable
fun TournamentNoOpponent() {

    // Resolve the view model from the composition local, falling back to the current screen's one
    val parameters = emptyArray<Any>()
    val rootNavigation = GlobalContext.get().get<EloNavigation>()
    val current = LocalViewModel.current
    val viewModel = remember(parameters) {
        val screenViewModel = current
            ?: rootNavigation.navigatorController.state.value.currentScreen?.viewModel
        // Throws IllegalArgumentException naming the current screen when neither the composition
        // local nor the navigator's current screen gives a view model.
        requireNotNull(screenViewModel) {
            "no view model associated with screen ${rootNavigation.navigatorController.state.value.currentScreen?.name}"
        }
        // A view model of the right type is used directly. Any other type is cast to
        // NavigationViewModel to look up a child view model, and that cast throws
        // ClassCastException if the type does not match.
        if (TournamentNoOpponentViewModel::class.isInstance(screenViewModel)) {
            screenViewModel as TournamentNoOpponentViewModel
        } else {
            (screenViewModel as NavigationViewModel).getViewModel(TournamentNoOpponentViewModel::class, *parameters)
        }
    }
    // Starting from currentState means the first frame already shows the view model's present
    // state instead of a default.
    val state = viewModel.collectAsState(viewModel.currentState).value
    val onEvent = remember(viewModel) { viewModel::add }
    val typography = EloTheme.typography

    val navigation = koinInject<EloNavigation>()

    Box(
        modifier = Modifier
            .fillMaxSize()
            .darkenBackground()
            // Swallow clicks so they don't reach the content below
            .clickableNoIndication(onClick = remember { {} }),
        contentAlignment = Alignment.Center,
    ) {
        // The actor is null while loading, so the popup gets it only once scores are loaded.
        TournamentActorPopup(
            actor = (state as? TournamentNoOpponentViewModel.State.Loaded)?.actor,
            modifier = Modifier
                .statusBarsPadding()
                .fillMaxSize(),
            true,
        ) {
            when (state) {
                TournamentNoOpponentViewModel.State.Loading -> Loading()
                is TournamentNoOpponentViewModel.State.Loaded -> {

                    // The flag resets to false each time the Loaded branch enters composition.
                    // PointsAndRankPage receives the same MutableState, and ContinueButton reads
                    // it, so the button shows only once the value turns true.
                    val continueButtonVisible = remember { mutableStateOf(false) }

                    // The weighted spacer takes the free space above the headline, so the text and
                    // page sit below it.
                    Spacer(modifier = Modifier.weight(1f))
                    Text(
                        text = stringResource(id = R.string.tournament_no_opponent_headline),
                        style = typography.h5,
                    )
                    Text(
                        text = stringResource(
                            id = R.string.tournament_no_opponent_subline,
                            state.scores.deltaPoints,
                        ),
                        modifier = Modifier
                            .padding(top = 15.dp)
                            .padding(horizontal = 30.dp),
                        textAlign = TextAlign.Center,
                        style = typography.body2,
                    )
                    PointsAndRankPage(
                        state.tournament,
                        null,
                        state.scores.points,
                        null,
                        0,
                        null,
                        continueButtonVisible,
                        Modifier.padding(top = 15.dp),
                        listOf(
                            PointsSubline(
                                points = state.scores.points.lower.toInt(),
                                subline = stringResource(
                                    id = R.string.tournament_no_opponent_points_subline,
                                    state.scores.deltaPoints,
                                ),
                            )
                        ),
                    )

                    // Computed once per composition of this branch. It is true when the
                    // second-to-last backstack entry is the Tournament screen. For example, with a
                    // backstack of [Home, Tournament, current], size 3 gives index 1, which is
                    // Tournament, so the result is true. With a single entry, getOrNull(-1)
                    // returns null, so the result is false.
                    val isTournamentLastScreen = remember {
                        val backstack = navigation.navigatorController.state.value.backstack
                        backstack.getOrNull(backstack.size - 2)?.name == ScreenName.Tournament
                    }

                    ContinueButton(
                        destination = viewModel.destination,
                        isTournamentLastScreen = isTournamentLastScreen,
                        navigator = navigation,
                        state = state,
                        showButton = continueButtonVisible.value,
                    )
                }
            }
        }
    }
}

@Composable
private fun ContinueButton(
    destination: NavigationDestination,
    isTournamentLastScreen: Boolean,
    navigator: EloNavigation,
    state: TournamentNoOpponentViewModel.State.Loaded,
    showButton: Boolean,
) {
    // The box is fixed at the button's minimum height, so the space stays reserved while the
    // button is hidden and the layout does not shift when it fades in or out.
    Box(
        modifier = Modifier
            .padding(top = 15.dp, bottom = 30.dp)
            .height(EloButtonDefaults.minHeight),
        contentAlignment = Alignment.TopStart,
    ) {
        AnimatedVisibility(
            showButton,
            enter = fadeIn(),
            exit = fadeOut(),
        ) {

            // Only the label depends on where the user came from. It reads "continue" when the
            // previous screen was the tournament and "go to tournament" otherwise, while the click
            // action is the same in both cases.
            EloButton(
                stringResource(
                    id = if (isTournamentLastScreen) {
                        R.string.tournament_no_opponent_continue
                    } else {
                        R.string.tournament_no_opponent_goto_tournament
                    },
                ),
                onClick = remember(navigator, destination, state) {
                    {
                        // Going back to the destination happens before the push, so the Tournament
                        // screen is opened on top of whatever stack goBack leaves, with the
                        // tournament id taken from the loaded state.
                        navigator.goBack(destination)
                        navigator.navigate(ScreenName.Tournament, TournamentArgs(state.tournament.tournamentId))
                    }
                },
                modifier = Modifier.defaultMinSize(minWidth = 160.dp),
            )
        }
    }
}
