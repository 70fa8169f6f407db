/*
 * Shows the game card's error screen: a centered empty-state message with action buttons beneath
 * it. The actions are backed by an ErrorViewModel, obtained from the parent GameCardViewModel and
 * the error state's match context. The composable collects that view model's state, so every new
 * state value recomposes the screen. The creatingMatch flag drives the busy indicator around the
 * buttons, and canStartRevenge decides whether the revenge button appears. Both buttons only send
 * events to the view model, which handles the rest.
 */
package com.obledex.app.game.gamecardv2.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.navigation.scopedViewModel
import com.obledex.app.compose.ui.BusyIndicator
import com.obledex.app.compose.ui.EloButton
import com.obledex.app.compose.ui.EloButtonDefaults
import com.obledex.app.compose.ui.EloTextButton
import com.obledex.app.compose.ui.EmptyStateView
import com.obledex.app.core.android.assets.EloEmptyStateUris
import com.obledex.app.game.R
import com.obledex.app.game.gamecardv2.viewmodel.ErrorViewModel
import com.obledex.app.game.gamecardv2.viewmodel.GameCardState
import com.obledex.app.game.gamecardv2.viewmodel.GameCardViewModel
import com.obledex.app.ui.foundation.R as FoundationR

@Composable
internal fun GameCardError(
    gameCardViewModel: GameCardViewModel,
    gameCardState: GameCardState.Error,
) {
    // The parent view model and this error's matchContext are passed together to scopedViewModel
    // to get the ErrorViewModel.
    val viewModel = scopedViewModel<ErrorViewModel>(
        gameCardViewModel,
        gameCardState.matchContext
    )
    // The delegate reads the latest collected value, so a change to creatingMatch or
    // canStartRevenge recomposes the buttons below.
    val state by viewModel.state.collectAsState()
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        EmptyStateView(
            headline = stringResource(FoundationR.string.dialog_title_error),
            subline = stringResource(R.string.game_card_error_game_error_subline),
            uri = EloEmptyStateUris.friends,
            headlineColor = LocalGameColors.current.content,
            sublineColor = LocalGameColors.current.content,
        )
        // The busy flag follows state.creatingMatch from the view model rather than any local
        // state.
        BusyIndicator(
            busy = state.creatingMatch,
            modifier = Modifier.padding(top = 20.dp),
            color = Color.White
        ) {
            // IntrinsicSize.Max makes the column as wide as its widest child, and fillMaxWidth
            // then stretches both buttons to that same width.
            Column(
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                modifier = Modifier.width(IntrinsicSize.Max)
            ) {
                // When this is false, only the close button is shown, and the column's width
                // follows that button alone.
                if (state.canStartRevenge) {
                    EloButton(
                        text = stringResource(R.string.game_card_error_play_revenge),
                        onClick = { viewModel.handleEvent(ErrorViewModel.Event.ContinueMatch) },
                        modifier = Modifier.fillMaxWidth(),
                        colors = EloButtonDefaults.whiteButtonColors()
                    )
                }
                // The close action is shown in every state and sends CloseMatch to the view model.
                EloTextButton(
                    onClick = { viewModel.handleEvent(ErrorViewModel.Event.CloseMatch) },
                    text = stringResource(R.string.manual_card_button_label_close_match),
                    color = Color.White,
                    modifier = Modifier.fillMaxWidth()
                )
            }
        }
    }
}
