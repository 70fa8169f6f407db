/*
 * True when the match waits for a backend move, or when playerJoined.applies rejects the acting
 * user for this match. In the first case applies is never called.
 */
package com.obledex.app.game.gamecard.view

import com.obledex.app.core.business.game.model.Match
import com.obledex.app.game.gamecard.bloc.GameCardPlayerJoined
import com.obledex.app.game.gamecard.bloc.GameCardState

internal suspend fun sendMovesCheck(
    playerJoined: GameCardPlayerJoined,
    state: GameCardState.Playing,
    match: Match,
): Boolean = match.waitingForBackendMove ||
        !playerJoined.applies(state.actorUser.userId, match)
