/*
 * Returns the given Loading state unchanged, typed as the general State.
 */
package com.obledex.app.feature.puzzle.ui.match

import com.obledex.app.feature.puzzle.ui.match.PuzzleMatchViewModel.State

fun loadLoadingState(loading: State.Loading): State = loading
