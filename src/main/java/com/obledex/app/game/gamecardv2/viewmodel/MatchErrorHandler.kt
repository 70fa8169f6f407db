/*
 * Suspend callback that hands each MatchErrorsUseCase.Result it receives to
 * GameCardViewModel.onMatchError and finishes with Unit. create puts the argument into the result
 * field of a fresh instance, and invoke then runs invokeSuspend on that instance directly. Nothing
 * suspends between receiving the result and forwarding it.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package com.obledex.app.game.gamecardv2.viewmodel

internal class MatchErrorHandler(viewModel: com.obledex.app.game.gamecardv2.viewmodel.GameCardViewModel, completion: kotlin.coroutines.Continuation<*>?) : ((com.obledex.app.core.business.game.domain.usecases.MatchErrorsUseCase.Result, kotlin.coroutines.Continuation<kotlin.Unit>) -> Any?), kotlin.coroutines.jvm.internal.SuspendLambda(2, completion as kotlin.coroutines.Continuation<Any?>?) {
    private lateinit var result: com.obledex.app.core.business.game.domain.usecases.MatchErrorsUseCase.Result

    private val viewModel: com.obledex.app.game.gamecardv2.viewmodel.GameCardViewModel = viewModel

    override fun invokeSuspend(result: kotlin.Result<Any?>): Any? {
        // this.result names the stored use-case result. The bare name would be the parameter, the
        // coroutine resume value, which on the invoke path carries only Unit.
        viewModel.onMatchError(this.result)
        return kotlin.Unit
    }

    override fun create(value: Any?, completion: kotlin.coroutines.Continuation<*>): kotlin.coroutines.Continuation<kotlin.Unit> {
        val function: com.obledex.app.game.gamecardv2.viewmodel.MatchErrorHandler = MatchErrorHandler(viewModel = viewModel, completion = completion)
        function.result = value as com.obledex.app.core.business.game.domain.usecases.MatchErrorsUseCase.Result
        return function
    }

    override operator fun invoke(p1: com.obledex.app.core.business.game.domain.usecases.MatchErrorsUseCase.Result, p2: kotlin.coroutines.Continuation<kotlin.Unit>): Any? {
        return (create(value = p1, completion = p2) as MatchErrorHandler).invokeSuspend(kotlin.Result.success(kotlin.Unit))
    }
}
