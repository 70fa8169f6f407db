/*
 * Click handler for one votable game that, when invoked, adds a VoteForGame event carrying that
 * game's package id to the view model's bloc.
 */
package com.obledex.app.screens.gameoftheweek.view

import com.obledex.app.screens.gameoftheweek.GameOfTheWeekViewModel
import com.obledex.app.screens.gameoftheweek.bloc.GameOfTheWeekEvent
import com.obledex.app.screens.gameoftheweek.model.VotableGame

internal class VoteForGameClick(
    private val viewModel: GameOfTheWeekViewModel,
    private val game: VotableGame,
) : () -> Unit {
    override fun invoke() {
        viewModel.bloc.add(GameOfTheWeekEvent.VoteForGame(game.gamePackage.id))
    }
}
