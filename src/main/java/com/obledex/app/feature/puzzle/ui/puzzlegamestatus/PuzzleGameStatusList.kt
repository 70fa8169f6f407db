/*
 * Shows how many of each puzzle trophy a user holds, grouped by game package. The screen
 * composable resolves its view model, collects its state and shows a loading indicator or, once
 * loaded, a lazy column with a heading. For each game the list adds a named divider and a wrapping
 * row of fixed-width trophy tiles. Each tile sets a remembered flag on click, tied to that
 * trophy's details dialog.
 */
package com.obledex.app.feature.puzzle.ui.puzzlegamestatus

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.ListDivider
import com.obledex.app.compose.ui.Loading
import com.obledex.app.compose.ui.clickableNoIndication
import com.obledex.app.compose.ui.navigation.LocalViewModel
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationViewModel
import com.obledex.app.feature.events.R
import org.koin.core.context.GlobalContext

@Composable
fun PuzzleGameStatusList() {
    val parameters = emptyArray<Any>()
    // The navigation object comes from the Koin root scope; it is only read when no local view
    // model is provided.
    val navigation = GlobalContext.get().scopeRegistry.rootScope.get<EloNavigation>()
    val current = LocalViewModel.current
    // Resolves the view model from the local owner, falling back to the current screen's view model
    val viewModel: PuzzleGameStatusListViewModel = remember(parameters) {
        val owner = current ?: navigation.navigatorController.state.value.currentScreen?.viewModel
        // With neither a local owner nor a current-screen view model, this throws
        // IllegalArgumentException, with the current screen's name in the message.
        requireNotNull(owner) {
            "no view model associated with screen ${navigation.navigatorController.state.value.currentScreen?.name}"
        }
        // The owner may be the view model itself; otherwise it must be a NavigationViewModel, and
        // the view model is looked up from it with the same parameters.
        if (PuzzleGameStatusListViewModel::class.isInstance(owner)) {
            owner as PuzzleGameStatusListViewModel
        } else {
            (owner as NavigationViewModel).getViewModel(PuzzleGameStatusListViewModel::class, *parameters)
        }
    }

    // The view model is passed as the initial value, so until the flow emits, the value matches
    // neither state and the else branch draws nothing.
    when (val s = viewModel.state.collectAsState(viewModel).value) {
        PuzzleGameStatusListViewModel.State.Loading -> Loading()

        is PuzzleGameStatusListViewModel.State.Loaded -> {
            LazyColumn(
                Modifier.fillMaxSize(),
                contentPadding = PaddingValues(top = 45.dp, bottom = 30.dp)
            ) {
                item {
                    // The heading uses the first-person string when the viewed user and the actor
                    // have the same userId, otherwise the string that takes the username.
                    Text(
                        text = if (s.user.userId == s.actor.userId)
                            stringResource(R.string.tournament_trophies_puzzles_by_game_actor)
                        else
                            stringResource(R.string.tournament_trophies_puzzles_by_game, s.user.username),
                        textAlign = TextAlign.Center,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(
                                start = 15.dp,
                                end = 15.dp,
                                top = 0.dp,
                                bottom = 30.dp
                            ),
                        color = EloTheme.colors.contentColor,
                        style = EloTheme.typography.subtitle1,
                    )
                }

                // Appended after the heading, so the heading is always the first lazy item.
                trophyCountsByGameItems(s.trophyCountsByGames)
            }
        }

        else -> {}
    }
}

/**
 * Labels a game's section with its package name.
 */
@Composable
private fun Divider(gp: GamePackage, modifier: Modifier = Modifier) {
    ListDivider(
        modifier,
        gp.name
    )
}

/**
 * Adds two lazy items per game, a divider and a tile row, so three games produce six items; an
 * empty list adds none.
 */
private fun LazyListScope.trophyCountsByGameItems(games: List<PuzzleGameStatusListViewModel.TrophyCountsByGame>) {
    for (game in games) {
        item { Divider(game.gamePackage, Modifier.fillMaxWidth()) }

        item {
            // Tiles are 88 dp wide with 12 dp horizontal gaps. The row centres whatever fits on
            // each line, and each tile's 12 dp bottom padding acts as the vertical gap between
            // wrapped lines.
            val hSpace = 12
            val vSpace = 12
            val width = 88
                        FlowRow(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(
                                    top = 6.dp,
                                    bottom = 12.dp
                                ),
                            horizontalArrangement = Arrangement.spacedBy(hSpace.dp, Alignment.CenterHorizontally),
                        ) {
                            for (trophyCount in game.trophyCounts) {
                                // Obtains a holder for this trophy's details dialog; the tile's
                                // click handler sets its value to true.
                                val visible = rememberPuzzleGameStatusDetailsDialog(trophyCount.trophy, trophyCount.count, game.gamePackage)
                                PuzzleGameStatus(
                                    trophyCount.trophy, trophyCount.count, game.gamePackage,
                                    modifier = Modifier
                                        .padding(
                                            bottom = vSpace.dp
                                        )
                                        .width(width.dp)
                                        .clickableNoIndication { visible.value = true },
                                )
                            }
                        }
        }
    }
}
