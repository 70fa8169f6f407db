package com.obledex.app.game.gamecard.view

import com.obledex.app.game.gamecard.bloc.GameCardState

// Reports a change when players, actor user or online status are no longer the same instances.
internal object GameCardViewPlayersChanged : Function2<GameCardState, GameCardState, Boolean> {
    /**
     * Uses reference inequality, so an equal but newly created players list or status still counts
     * as a change.
     */
    override fun invoke(
        previousState: GameCardState,
        newState: GameCardState,
    ): Boolean =
        previousState.players !== newState.players ||
            previousState.actorUser !== newState.actorUser ||
            previousState.onlineStatus !== newState.onlineStatus
}
