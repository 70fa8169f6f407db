/*
 * Stores MatchPlayers as a composable lambda; each invocation calls it without arguments.
 */
package com.obledex.app.game

import androidx.compose.runtime.Composable

import com.obledex.app.game.matchplayers.ui.MatchPlayers

val matchPlayersLambda = @Composable {
    MatchPlayers()
}
