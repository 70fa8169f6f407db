/*
 * Shows the tournament rankings screen: it finds a TournamentRankingsViewModel, collects its state
 * and renders an error view, a loading indicator or the loaded leaderboard. The view model comes
 * from the composition's LocalViewModel or, if that is null, from the navigator's current screen.
 * An owner that is not itself the rankings view model is asked to supply one through getViewModel.
 */
package com.obledex.app.feature.tournament.ui.rankings

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.EmptyStateView
import com.obledex.app.compose.ui.Loading
import com.obledex.app.compose.ui.navigation.LocalViewModel
import com.obledex.app.core.android.assets.EloEmptyStateUris
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationViewModel
import com.obledex.app.feature.tournament.ui.rankings.TournamentRankingsViewModel.State
import com.obledex.app.feature.tournament.ui.rankings.TournamentRankingsViewModel.State.Loaded

import org.koin.core.context.GlobalContext

@Composable
fun TournamentRankings() {
    // This array is both the remember key and the argument list for getViewModel, so the child
    // view model is requested with no extra arguments.
    val parameters = emptyArray<Any?>()
    // Navigation is fetched from Koin's global container, so a Koin context must be started before
    // this composes.
    val navigation = GlobalContext.get().get<EloNavigation>()
    val current = LocalViewModel.current
    // Resolve the view model from the composition or from the current screen of the navigator
    val viewModel: TournamentRankingsViewModel = remember(parameters) {
        val owner = current
            ?: navigation.navigatorController.state.value.currentScreen?.viewModel
        // If neither the composition nor the current screen supplies a view model, this throws
        // IllegalArgumentException with the current screen's name in the message.
        requireNotNull(owner) {
            "no view model associated with screen ${navigation.navigatorController.state.value.currentScreen?.name}"
        }
        // Any other owner is cast to NavigationViewModel, and that cast throws ClassCastException
        // for an owner of any other type.
        if (owner is TournamentRankingsViewModel) {
            owner
        } else {
            (owner as NavigationViewModel).getViewModel(TournamentRankingsViewModel::class, *parameters)
        }
    }
    // The state starts as the view model's currentState, so the first frame shows the last known
    // state instead of waiting for an emission.
    val state by viewModel.collectAsState(viewModel.currentState)
    val onEvent = remember(viewModel) { viewModel::add }
    TournamentRankingsContent(state)
}

@Composable
private fun TournamentRankingsContent(state: TournamentRankingsViewModel.State) {
    when (state) {
        // An error shows the shared empty-state view with the generic error title, no subline and
        // the games illustration.
        State.Error -> EmptyStateView(
            headline = stringResource(com.obledex.app.ui.foundation.R.string.dialog_title_error),
            subline = null,
            uri = EloEmptyStateUris.games
        )

        State.Loading -> Loading()
        is Loaded -> {
            // This calls the parameterized TournamentRankings overload, not this entry point. The
            // finished flag comes from the loaded tournament, and the list gets 45dp of top
            // padding and 20dp at the bottom.
            TournamentRankings(
                actor = state.actor,
                tournament = state.tournament,
                leaderboard = state.leaderboard,
                isFinished = state.tournament.finished,
                gamePackage = state.gamePackage,
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(
                    top = 45.dp,
                    bottom = 20.dp
                )
            )
        }
    }
}
