package com.obledex.app.game.gamecard.view.results

/**
 * A const, so its value is inlined wherever it is used.
 */
const val playerAvatarToInfoBoxOffset = 5f
