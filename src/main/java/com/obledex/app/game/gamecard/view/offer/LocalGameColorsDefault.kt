/*
 * Default game colors that throw at once, so real colors must be supplied.
 */
package com.obledex.app.game.gamecard.view.offer

private fun LocalGameColorsDefault(): GameColors {
    error("game colors not set")
}
