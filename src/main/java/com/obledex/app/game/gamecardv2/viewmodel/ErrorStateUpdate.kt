/*
 * Suspend function that replaces the game-card state with an Error state built from a captured
 * actor, match context and player list, whatever state it is handed. invoke makes a fresh instance
 * through create and runs invokeSuspend at once. That step never suspends, so the caller gets the
 * new state as the direct return value.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package com.obledex.app.game.gamecardv2.viewmodel

internal class ErrorStateUpdate(actor: com.obledex.app.core.business.user.User, matchContext: com.obledex.app.core.business.game.MatchContext, players: kotlin.collections.List<com.obledex.app.game.gamecardv2.viewmodel.GameCardPlayer>, completion: kotlin.coroutines.Continuation<*>?) : ((com.obledex.app.game.gamecardv2.viewmodel.GameCardState, kotlin.coroutines.Continuation<com.obledex.app.game.gamecardv2.viewmodel.GameCardState>) -> Any?), kotlin.coroutines.jvm.internal.SuspendLambda(2, completion as kotlin.coroutines.Continuation<Any?>?) {
    private val actor: com.obledex.app.core.business.user.User = actor

    private val matchContext: com.obledex.app.core.business.game.MatchContext = matchContext

    private val players: kotlin.collections.List<com.obledex.app.game.gamecardv2.viewmodel.GameCardPlayer> = players

    override fun invokeSuspend(result: Result<Any?>): Any? {
        // The incoming state is not read, and the error carries a new Throwable with no message or
        // cause.
        return GameCardState.Error(actor, matchContext, players, Throwable())
    }

    override fun create(value: Any?, completion: kotlin.coroutines.Continuation<*>): kotlin.coroutines.Continuation<kotlin.Unit> {
        // Copies the captured values into a new instance for each call, so calls do not share a
        // continuation object.
        return ErrorStateUpdate(actor = actor, matchContext = matchContext, players = players, completion = completion)
    }

    override operator fun invoke(p1: com.obledex.app.game.gamecardv2.viewmodel.GameCardState, p2: kotlin.coroutines.Continuation<com.obledex.app.game.gamecardv2.viewmodel.GameCardState>): Any? {
        return (create(value = p1, completion = p2) as ErrorStateUpdate).invokeSuspend(kotlin.Result.success(kotlin.Unit))
    }
}
