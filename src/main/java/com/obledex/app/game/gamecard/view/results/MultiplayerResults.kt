/*
 * Shows multiplayer results as a centered row of player result cards that wraps onto new lines,
 * with the cards ordered by rank. The same results and results state go to every card, and only
 * the player state differs between them.
 */
package com.obledex.app.game.gamecard.view.results

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.obledex.app.game.gamecard.bloc.GameCardState
import com.google.accompanist.flowlayout.FlowCrossAxisAlignment
import com.google.accompanist.flowlayout.FlowRow
import com.google.accompanist.flowlayout.MainAxisAlignment

@Composable
fun MultiplayerResults(
    results: GameCardState.Results,
    playerStates: List<PlayerState>,
    state: ResultsState,
    modifier: Modifier = Modifier
) {
    // The Box centers the flow row within whatever space the caller's modifier gives it.
    Box(modifier = modifier, contentAlignment = Alignment.Center) {
        // With three or four players the row is 250dp wide, and with any other count it is 360dp,
        // so the cards wrap at a narrower width for those two counts.
        FlowRow(
            modifier = Modifier.width(if (playerStates.size == 3 || playerStates.size == 4) 250.dp else 360.dp),
            mainAxisAlignment = MainAxisAlignment.Center,
            mainAxisSpacing = 4.dp,
            crossAxisAlignment = FlowCrossAxisAlignment.End,
            crossAxisSpacing = 4.dp
        ) {
            // Sorted once on first composition
            remember { playerStates.sortedBy { it.rank } }.forEach { playerState ->
                PlayerResult(
                    results = results,
                    state = playerState,
                    alignment = Alignment.TopStart,
                    resultsState = state,
                    avatarSize = 110.dp
                )
            }
        }
    }
}
