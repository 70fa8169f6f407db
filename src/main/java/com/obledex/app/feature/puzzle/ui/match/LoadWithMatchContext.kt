/*
 * Copies a Loading state with the given match context; all other fields stay unchanged.
 */
package com.obledex.app.feature.puzzle.ui.match

import com.obledex.app.core.business.game.AbstractMatchContext
import com.obledex.app.feature.puzzle.ui.match.PuzzleMatchViewModel.State

fun State.Loading.loadWithMatchContext(matchContext: AbstractMatchContext): State =
    copy(matchContext = matchContext)
