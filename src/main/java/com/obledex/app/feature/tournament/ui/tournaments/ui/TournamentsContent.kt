/*
 * Lays out the tournaments screen as a column, with a raised header surface on top and a body
 * chosen by the view model's state. The header is built with the state, the jewel count and the
 * navigator whatever the state is. The body shows the Loading composable while loading, or the
 * tournament list with a fading overlay once loaded. Events from the list go to the view's
 * onEvent.
 */
package com.obledex.app.feature.tournament.ui.tournaments.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.obledex.app.compose.ui.EloSurface
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.Loading
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.feature.tournament.ui.tournaments.viewmodel.TournamentsViewModel
import com.google.accompanist.insets.statusBarsHeight

@Composable
private fun TournamentsView.Content(
    state: TournamentsViewModel.State,
    jewelsState: State<Int>,
    navigator: EloNavigation,
    view: TournamentsView
) {
    Column(
        modifier = Modifier
            .fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Its height is the status bar inset plus 80dp, so the header reaches up under the status
        // bar.
        EloSurface(
            modifier = Modifier
                .statusBarsHeight(80.dp),
            color = EloTheme.colors.baseColor,
            elevation = 10.dp
        ) {
            TournamentsSurfaceContent(
                state = state,
                jewelsState = jewelsState,
                navigator = navigator
            )
        }
        // Any state other than Loading or Loaded leaves the area below the header empty.
        when (state) {
            is TournamentsViewModel.State.Loading -> Loading()
            is TournamentsViewModel.State.Loaded -> {
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.TopStart
                ) {
                    Loaded(
                        actor = state.actor,
                        tournaments = state.tournaments,
                        onEvent = view.onEvent,
                        modifier = Modifier.fillMaxSize()
                    )
                    // It is declared after the list, so the Box draws it on top. It fades in
                    // whenever state.locked is non-null and fades out when it becomes null.
                    AnimatedVisibility(
                        visible = state.locked != null,
                        enter = fadeIn(),
                        exit = fadeOut()
                    ) {
                        LoadedOverlay(
                            state = state,
                            view = view
                        )
                    }
                }
            }

            else -> {}
        }
    }
}
