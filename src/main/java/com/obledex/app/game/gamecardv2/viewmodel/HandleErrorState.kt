/*
 * Replaces any card state with Error, keeping its actor and match context.
 */
package com.obledex.app.game.gamecardv2.viewmodel

internal suspend fun GameCardState.handleErrorState(error: Throwable) =
    GameCardState.Error(actor, matchContext, error = error)
