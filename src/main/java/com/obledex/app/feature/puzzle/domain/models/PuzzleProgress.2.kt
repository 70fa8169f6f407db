package com.obledex.app.feature.puzzle.domain.models

/**
 * True when there is no progress at all or startsPerRun is empty.
 */
fun PuzzleProgress?.hasNotPlayedYet(): Boolean {
    return this?.startsPerRun?.isEmpty() ?: true
}
