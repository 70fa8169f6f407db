/*
 * Click handler that adds a Congratulate event to the view model's bloc when invoked, and holds no
 * state of its own.
 */
package com.obledex.app.screens.gameoftheweek.view

import com.obledex.app.screens.gameoftheweek.GameOfTheWeekViewModel
import com.obledex.app.screens.gameoftheweek.bloc.GameOfTheWeekEvent

internal class LastWeekCongratulateClick(
    private val viewModel: GameOfTheWeekViewModel,
) : () -> Unit {

    override fun invoke() {
        viewModel.bloc.add(GameOfTheWeekEvent.Congratulate)
    }
}
