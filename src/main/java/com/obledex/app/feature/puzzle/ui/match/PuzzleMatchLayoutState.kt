/*
 * Holds the stripe height, in Dp, for the puzzle match layout.
 */
package com.obledex.app.feature.puzzle.ui.match

import androidx.compose.ui.unit.Dp

data class PuzzleMatchLayoutState(
    val stripeHeight: Dp
)
