/*
 * Lays out the votable games in one horizontally centred row, with a 100dp-wide VotableGame for
 * each entry of voting.games, in list order. For each game it looks up the placing and the vote
 * count by the game's package id, and passes the actor's vote unchanged. Each tile gets its own
 * VoteForGameClick, which sends a vote for that game through the view model.
 */
package com.obledex.app.screens.gameoftheweek.view

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.obledex.app.screens.gameoftheweek.GameOfTheWeekViewModel
import com.obledex.app.screens.gameoftheweek.model.GameOfTheWeekVoting

internal class LoadedVotingRow(
    private val voting: GameOfTheWeekVoting,
    private val viewModel: GameOfTheWeekViewModel,
) {

    @Composable
    fun LazyItemScope.Content() {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.Top
        ) {
            voting.games.forEach { game ->

                val actorVote = voting.actorVote
                // A game with no entry in placings gets rank -1.
                val rank = voting.placings[game.gamePackage.id] ?: -1
                // A game with no entry in votes is shown with a count of zero.
                val votes = voting.votes[game.gamePackage.id] ?: 0

                VotableGame(
                    votableGame = game,
                    actorVote = actorVote,
                    rank = rank,
                    votes = votes,
                    modifier = Modifier.width(100.dp),
                    onClick = VoteForGameClick(
                        viewModel = viewModel,
                        game = game,
                    ),
                )

            }
        }
    }
}
