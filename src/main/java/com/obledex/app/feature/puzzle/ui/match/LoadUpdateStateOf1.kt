package com.obledex.app.feature.puzzle.ui.match

import com.obledex.app.feature.puzzle.ui.match.PuzzleMatchViewModel.State

// Runs block only for a Loading state; any other state yields null.
suspend inline fun State.ifLoading1(
    crossinline block: suspend State.Loading.() -> State
): State? = if (this is State.Loading) block() else null
