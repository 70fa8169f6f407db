/*
 * Wraps ManualCard in a top-level composable lambda, created once per process.
 */
package com.obledex.app.game

import androidx.compose.runtime.Composable

import com.obledex.app.game.manualcard.ui.ManualCard

val manualCardLambda = @Composable {
    ManualCard()
}
