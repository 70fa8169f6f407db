/*
 * Bundles one player's fixed inputs for the results animation with Compose mutable state that the
 * animation changes, so writing those state values recomposes anything that reads them.
 */
package com.obledex.app.game.gamecard.view.results

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp

import com.obledex.app.game.gamecard.bloc.GameCardState
import com.obledex.app.game.gamecard.model.GameCardPlayer
import com.obledex.app.game.gamecard.view.GameCardPlayerView

class PlayerState (
    val index: Int,
    val player: GameCardPlayer,
    val playerView: GameCardPlayerView,
    val result: GameCardState.PlayerResult,
    val size: Dp,
    val src: Offset,
    val rankScale: Float,
    val textColor: Color,
    val playerColor: Color,
    val rank: Int,
) {
    val offset = mutableStateOf(Offset(0f, 0f))
    val alpha = mutableStateOf(0f)
    val scale = mutableStateOf(1f)
    val positioned = mutableStateOf(false)
    /**
     * dst starts as Offset.Unspecified, not the zero origin that offset starts at.
     */
    val dst = mutableStateOf(Offset.Unspecified)
}
