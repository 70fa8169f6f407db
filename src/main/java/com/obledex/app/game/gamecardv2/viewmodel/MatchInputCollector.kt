/*
 * Suspend lambda shaped like a flow transform block: for a MatchInput it maps players through the
 * view model, emits the list to the collector, then waits for the next userUpdated value and
 * repeats while its coroutine is active. Each helper sets label and starts its suspend block with
 * this as the continuation. A COROUTINE_SUSPENDED result is passed up, and the later resume
 * re-enters invokeSuspend at the branch for that label. Mapping on the first pass is skipped only
 * when input is the same instance as currentMatch.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package com.obledex.app.game.gamecardv2.viewmodel

import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.isActive

internal class MatchInputCollector(currentMatch: com.obledex.app.core.business.game.model.MatchInput, viewModel: com.obledex.app.game.gamecardv2.viewmodel.GameCardViewModel, matchContext: com.obledex.app.core.business.game.MatchContext, completion: kotlin.coroutines.Continuation<*>?) : ((kotlinx.coroutines.flow.FlowCollector<kotlin.collections.List<com.obledex.app.game.gamecardv2.viewmodel.GameCardPlayer>>, com.obledex.app.core.business.game.model.MatchInput, kotlin.coroutines.Continuation<kotlin.Unit>) -> Any?), kotlin.coroutines.jvm.internal.SuspendLambda(3, completion as kotlin.coroutines.Continuation<Any?>?) {
    private lateinit var collector: kotlinx.coroutines.flow.FlowCollector<kotlin.collections.List<com.obledex.app.game.gamecardv2.viewmodel.GameCardPlayer>>

    private lateinit var input: com.obledex.app.core.business.game.model.MatchInput

    private val currentMatch: com.obledex.app.core.business.game.model.MatchInput = currentMatch

    private val viewModel: com.obledex.app.game.gamecardv2.viewmodel.GameCardViewModel = viewModel

    private val matchContext: com.obledex.app.core.business.game.MatchContext = matchContext

    // Resume point: 0 = start, 1 = after mapping the players, 2 = after emitting them, 3 = after a user update
    private var label: Int = 0

    /**
     * Tells whether the next loop pass should map and emit players. It starts as a reference
     * comparison against currentMatch and is set to true after every user update.
     */
    private var isCurrentMatchChanged: Boolean = false

    override fun invokeSuspend(result: Result<Any?>): Any? {
        // Rethrows a failure from the step that resumed this lambda, such as an exception from
        // mapping or from first(), which ends the collection.
        val outcome: Any? = result.getOrThrow()
        when (label) {
            0 -> isCurrentMatchChanged = input !== currentMatch
            1 -> {
                // Resumed after mapping, outcome is the player list, so it is emitted before
                // waiting for the next user update, just as the loop body would do.
                if (emitPlayers(outcome) === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                if (awaitUserUpdate() === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                isCurrentMatchChanged = true
            }
            2 -> {
                if (awaitUserUpdate() === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                isCurrentMatchChanged = true
            }
            3 -> isCurrentMatchChanged = true
        }
        // For example, a new input instance sets the flag to true, so the first pass maps and
        // emits. The same instance skips straight to waiting, and the first userUpdated value then
        // triggers mapping.
        while (context.isActive) {
            if (isCurrentMatchChanged) {
                val playerViewModels: Any? = mapPlayers()
                if (playerViewModels === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                if (emitPlayers(playerViewModels) === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
            }
            if (awaitUserUpdate() === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
            isCurrentMatchChanged = true
        }
        return kotlin.Unit
    }

    private fun mapPlayers(): Any? {
        label = 1
        val gamePackage = matchContext.gamePackage
        return suspend { viewModel.mapGameCardPlayers(input, gamePackage) }.startCoroutineUninterceptedOrReturn(this)
    }

    private fun emitPlayers(players: Any?): Any? {
        label = 2
        return suspend { collector.emit(players as kotlin.collections.List<com.obledex.app.game.gamecardv2.viewmodel.GameCardPlayer>) }.startCoroutineUninterceptedOrReturn(this)
    }

    private fun awaitUserUpdate(): Any? {
        // first() takes one value from userUpdated and stops collecting. It throws
        // NoSuchElementException if that flow completes without emitting.
        label = 3
        return suspend { viewModel.userManager.userUpdated.first() }.startCoroutineUninterceptedOrReturn(this)
    }

    public fun create(collector: kotlinx.coroutines.flow.FlowCollector<kotlin.collections.List<com.obledex.app.game.gamecardv2.viewmodel.GameCardPlayer>>, input: com.obledex.app.core.business.game.model.MatchInput, completion: kotlin.coroutines.Continuation<kotlin.Unit>): kotlin.coroutines.Continuation<kotlin.Unit> {
        val function: com.obledex.app.game.gamecardv2.viewmodel.MatchInputCollector = MatchInputCollector(currentMatch = currentMatch, viewModel = viewModel, matchContext = matchContext, completion = completion)
        function.collector = collector
        function.input = input
        return function
    }

    override operator fun invoke(p1: kotlinx.coroutines.flow.FlowCollector<kotlin.collections.List<com.obledex.app.game.gamecardv2.viewmodel.GameCardPlayer>>, p2: com.obledex.app.core.business.game.model.MatchInput, p3: kotlin.coroutines.Continuation<kotlin.Unit>): Any? {
        return (create(collector = p1, input = p2, completion = p3) as MatchInputCollector).invokeSuspend(kotlin.Result.success(kotlin.Unit))
    }
}
