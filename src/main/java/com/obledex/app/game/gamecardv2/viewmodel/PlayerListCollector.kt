/*
 * Suspend collector that, for each player list it receives, asks the view model to update its
 * state so that state.update is applied with that list. create stores the list in the lateinit
 * players field of a fresh instance. invoke then runs invokeSuspend on it directly and returns
 * Unit without suspending.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package com.obledex.app.game.gamecardv2.viewmodel

internal class PlayerListCollector(viewModel: com.obledex.app.game.gamecardv2.viewmodel.GameCardViewModel, completion: kotlin.coroutines.Continuation<*>?) : ((kotlin.collections.List<com.obledex.app.game.gamecardv2.viewmodel.GameCardPlayer>, kotlin.coroutines.Continuation<kotlin.Unit>) -> Any?), kotlin.coroutines.jvm.internal.SuspendLambda(2, completion as kotlin.coroutines.Continuation<Any?>?) {
    private lateinit var players: kotlin.collections.List<com.obledex.app.game.gamecardv2.viewmodel.GameCardPlayer>

    private val viewModel: com.obledex.app.game.gamecardv2.viewmodel.GameCardViewModel = viewModel

    override fun invokeSuspend(result: Result<Any?>): Any? {
        // Copying the field into a local means the lambda captures this list value rather than
        // reading the field of this instance when updateState invokes it.
        val players = players
        viewModel.updateState { state ->
            state.update(players = players)
        }
        return kotlin.Unit
    }

    override fun create(value: Any?, completion: kotlin.coroutines.Continuation<*>): kotlin.coroutines.Continuation<kotlin.Unit> {
        val function: com.obledex.app.game.gamecardv2.viewmodel.PlayerListCollector = PlayerListCollector(viewModel = viewModel, completion = completion)
        function.players = value as kotlin.collections.List<com.obledex.app.game.gamecardv2.viewmodel.GameCardPlayer>
        return function
    }

    override operator fun invoke(p1: kotlin.collections.List<com.obledex.app.game.gamecardv2.viewmodel.GameCardPlayer>, p2: kotlin.coroutines.Continuation<kotlin.Unit>): Any? {
        return (create(value = p1, completion = p2) as PlayerListCollector).invokeSuspend(kotlin.Result.success(kotlin.Unit))
    }
}
