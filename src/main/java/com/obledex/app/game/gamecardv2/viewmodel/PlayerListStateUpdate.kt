/*
 * Suspend function that derives the next game-card state from the one it is given by calling
 * update with a captured player list, unlike the other updates here, which build one fixed state
 * type. create stores the incoming state in the lateinit state field, and invoke runs
 * invokeSuspend at once, so the derived state is returned directly.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package com.obledex.app.game.gamecardv2.viewmodel

internal class PlayerListStateUpdate(players: kotlin.collections.List<com.obledex.app.game.gamecardv2.viewmodel.GameCardPlayer>, completion: kotlin.coroutines.Continuation<*>?) : ((com.obledex.app.game.gamecardv2.viewmodel.GameCardState, kotlin.coroutines.Continuation<com.obledex.app.game.gamecardv2.viewmodel.GameCardState>) -> Any?), kotlin.coroutines.jvm.internal.SuspendLambda(2, completion as kotlin.coroutines.Continuation<Any?>?) {
    private lateinit var state: com.obledex.app.game.gamecardv2.viewmodel.GameCardState

    private val players: kotlin.collections.List<com.obledex.app.game.gamecardv2.viewmodel.GameCardPlayer> = players

    override fun invokeSuspend(result: Result<Any?>): Any? {
        // There is no cast, so any GameCardState variant is accepted, and which state comes back
        // is decided by that variant's update.
        return state.update(players = players)
    }

    override fun create(value: Any?, completion: kotlin.coroutines.Continuation<*>): kotlin.coroutines.Continuation<kotlin.Unit> {
        val function: com.obledex.app.game.gamecardv2.viewmodel.PlayerListStateUpdate = PlayerListStateUpdate(players = players, completion = completion)
        function.state = value as com.obledex.app.game.gamecardv2.viewmodel.GameCardState
        return function
    }

    override operator fun invoke(p1: com.obledex.app.game.gamecardv2.viewmodel.GameCardState, p2: kotlin.coroutines.Continuation<com.obledex.app.game.gamecardv2.viewmodel.GameCardState>): Any? {
        return (create(value = p1, completion = p2) as PlayerListStateUpdate).invokeSuspend(kotlin.Result.success(kotlin.Unit))
    }
}
