/*
 * Returns a copy of a results state with revenge marked as unavailable.
 */
package com.obledex.app.game.gamecard.bloc

private fun GameCardState.Results.withoutRevenge(): GameCardState =
    copy(revengeAvailable = false)
