/*
 * Exposes GameCard as a value-typed composable lambda that callers can pass around.
 */
package com.obledex.app.game

import androidx.compose.runtime.Composable

import com.obledex.app.game.gamecardv2.ui.GameCard

val gameCardLambda = @Composable {
    GameCard()
}
