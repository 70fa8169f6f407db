/*
 * Returns the string-keyed online-status map from a game-card state as held, without filtering it.
 */
package com.obledex.app.game.gamecard.view

import com.obledex.app.core.business.user.OnlineStatus
import com.obledex.app.game.gamecard.bloc.GameCardState

internal object OnlineStatusSelector : (GameCardState) -> Map<String, OnlineStatus> {
    override fun invoke(state: GameCardState) = state.onlineStatus
}
