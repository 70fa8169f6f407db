/*
 * Fills the available space with the game package's card background and draws the card content on
 * top. The content gets the current view state and forwards its events to the view model.
 */
package com.obledex.app.game.manualcard.view

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier

import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.game.gamecardv2.ui.GameCardBackground
import com.obledex.app.game.manualcard.viewmodel.ManualCardViewModel
import com.obledex.app.game.manualcard.viewmodel.ManualCardViewState

@Composable
fun ManualCardBoxContent(
    gamePackage: GamePackage,
    viewModel: ManualCardViewModel,
    stateFlow: State<ManualCardViewState>
) {
    BoxWithConstraints(Modifier.fillMaxSize()) {
        // BoxWithConstraints supplies constraints, so the background is sized from the limits
        // measured for this box.
        GameCardBackground(gamePackage, constraints, Modifier.fillMaxSize())
        // Because stateFlow.value is read inside the box, this content recomposes whenever the
        // state changes.
        CardContent(viewModel, stateFlow.value, viewModel::add)
    }
}
