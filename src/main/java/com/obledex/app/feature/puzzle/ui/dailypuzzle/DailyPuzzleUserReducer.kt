/*
 * Puts the given user in as the actor of a loaded daily-puzzle state; any other state yields null.
 */
package com.obledex.app.feature.puzzle.ui.dailypuzzle

import com.obledex.app.core.business.user.User
import com.obledex.app.feature.puzzle.ui.dailypuzzle.DailyPuzzleViewModel.State

internal suspend fun DailyPuzzleViewModel.reduceUser(user: User) = updateState {
    if (it is State.Loaded) it.copy(actor = user) else null
}
