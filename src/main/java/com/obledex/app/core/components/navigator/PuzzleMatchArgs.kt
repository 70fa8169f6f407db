/*
 * Bundles a match key with puzzle and game ids as one immutable navigation argument.
 */
package com.obledex.app.core.components.navigator

import com.obledex.app.core.business.game.model.MatchKey

data class PuzzleMatchArgs(
    val matchKey: MatchKey,
    val puzzleId: String,
    val gameId: String,
)
