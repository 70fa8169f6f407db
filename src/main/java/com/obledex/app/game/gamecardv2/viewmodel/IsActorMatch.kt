/*
 * Suspend predicate that tells whether a given user is the very actor it captured. On the invoke
 * path, create stores the argument in the lateinit user field before invokeSuspend runs, so the
 * field is set by the time it is read.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package com.obledex.app.game.gamecardv2.viewmodel

internal class IsActorMatch(actor: com.obledex.app.core.business.user.User, completion: kotlin.coroutines.Continuation<*>?) : ((com.obledex.app.core.business.user.User, kotlin.coroutines.Continuation<kotlin.Boolean>) -> Any?), kotlin.coroutines.jvm.internal.SuspendLambda(2, completion as kotlin.coroutines.Continuation<Any?>?) {
    private val actor: com.obledex.app.core.business.user.User = actor

    private lateinit var user: com.obledex.app.core.business.user.User

    override fun invokeSuspend(result: Result<Any?>): Any? {
        // This compares references, so a second User instance holding the same data gives false.
        return (user === actor)
    }

    override fun create(value: Any?, completion: kotlin.coroutines.Continuation<*>): kotlin.coroutines.Continuation<kotlin.Unit> {
        val function: com.obledex.app.game.gamecardv2.viewmodel.IsActorMatch = IsActorMatch(actor = actor, completion = completion)
        function.user = value as com.obledex.app.core.business.user.User
        return function
    }

    override operator fun invoke(p1: com.obledex.app.core.business.user.User, p2: kotlin.coroutines.Continuation<kotlin.Boolean>): Any? {
        return (create(value = p1, completion = p2) as IsActorMatch).invokeSuspend(kotlin.Result.success(kotlin.Unit))
    }
}
