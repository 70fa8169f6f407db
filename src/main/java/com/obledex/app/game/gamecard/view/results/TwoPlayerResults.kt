/*
 * Lays out the results for a game card: a row of per-player result cards, followed by a WLT row
 * that is shown only when no player is of type AI or Random. TwoPlayerResults builds the centered
 * column and passes the results, the player states and the shared ResultsState down to the private
 * PlayerResults row.
 */
package com.obledex.app.game.gamecard.view.results

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.unit.dp

import com.obledex.app.core.business.game.model.PlayerType
import com.obledex.app.game.gamecard.bloc.GameCardState

@Composable
fun TwoPlayerResults(
    results: GameCardState.Results,
    playerStates: List<PlayerState>,
    state: ResultsState,
    modifier: Modifier
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Player results
        PlayerResults(
            results = results,
            playerStates = playerStates,
            state = state,
            modifier = Modifier
                .align(Alignment.CenterHorizontally),
        )

        // Because remember has no key, the flag is computed on first composition and kept across
        // recompositions.
        val hasAiPlayers = remember {
            results.players.any { it.type == PlayerType.AI || it.type == PlayerType.Random }
        }

        // Display WLT row if the game has no AI or random players
        if (!hasAiPlayers) {
            // The row's opacity follows state.contentAlpha.value, which is the same ResultsState
            // handed to every player card.
            WLT(
                playerStates = playerStates,
                results = results,
                modifier = Modifier
                    .padding(top = 20.dp)
                    .alpha(state.contentAlpha.value)
            )
        }
    }
}

@Composable
private fun PlayerResults(
    results: GameCardState.Results,
    playerStates: List<PlayerState>,
    state: ResultsState,
    modifier: Modifier = Modifier
) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // With two players, the first card is TopStart and the second is TopEnd. With three, all
        // are TopStart. Every card after the first gets a 26dp start gap.
        playerStates.forEachIndexed { index, playerState ->
            PlayerResult(
                results = results,
                playerState = playerState,
                alignment = if (index != 0 && playerStates.size <= 2) {
                    Alignment.TopEnd
                } else {
                    Alignment.TopStart
                },
                state = state,
                modifier = Modifier.padding(start = if (index != 0) 26.dp else 0.dp)
            )
        }
    }
}
