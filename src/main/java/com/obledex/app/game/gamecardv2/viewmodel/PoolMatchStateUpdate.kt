/*
 * Suspend function that returns a PoolMatch state built from the captured actor, match context and
 * players, regardless of the state passed in. invoke makes a new instance through create and runs
 * its single non-suspending step in place, so the new state is the immediate return value.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package com.obledex.app.game.gamecardv2.viewmodel

import com.obledex.app.feature.poolmatches.domain.PoolMatchContext

internal class PoolMatchStateUpdate(actor: com.obledex.app.core.business.user.User, matchContext: com.obledex.app.core.business.game.MatchContext, players: kotlin.collections.List<com.obledex.app.game.gamecardv2.viewmodel.GameCardPlayer>, completion: kotlin.coroutines.Continuation<*>?) : ((com.obledex.app.game.gamecardv2.viewmodel.GameCardState, kotlin.coroutines.Continuation<com.obledex.app.game.gamecardv2.viewmodel.GameCardState>) -> Any?), kotlin.coroutines.jvm.internal.SuspendLambda(2, completion as kotlin.coroutines.Continuation<Any?>?) {
    private val actor: com.obledex.app.core.business.user.User = actor

    private val matchContext: com.obledex.app.core.business.game.MatchContext = matchContext

    private val players: kotlin.collections.List<com.obledex.app.game.gamecardv2.viewmodel.GameCardPlayer> = players

    override fun invokeSuspend(result: Result<Any?>): Any? {
        // The context must be a PoolMatchContext from the pool-matches feature. Any other
        // MatchContext makes this cast throw ClassCastException when the update is applied.
        return GameCardState.PoolMatch(actor, matchContext as PoolMatchContext, players)
    }

    override fun create(value: Any?, completion: kotlin.coroutines.Continuation<*>): kotlin.coroutines.Continuation<kotlin.Unit> {
        // Only the captured fields are copied, and the incoming state given as value is dropped.
        return PoolMatchStateUpdate(actor = actor, matchContext = matchContext, players = players, completion = completion)
    }

    override operator fun invoke(p1: com.obledex.app.game.gamecardv2.viewmodel.GameCardState, p2: kotlin.coroutines.Continuation<com.obledex.app.game.gamecardv2.viewmodel.GameCardState>): Any? {
        return (create(value = p1, completion = p2) as PoolMatchStateUpdate).invokeSuspend(kotlin.Result.success(kotlin.Unit))
    }
}
