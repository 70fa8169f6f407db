/*
 * A coroutine context element that reports uncaught exceptions from match offer coroutines by
 * logging them through the manager's logger.
 */
package com.obledex.app.game.impl.matchoffer

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

internal class MatchOfferExceptionHandler(
    private val manager: DefaultMatchOfferManager

) : CoroutineExceptionHandler, AbstractCoroutineContextElement(
    CoroutineExceptionHandler
) {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        manager.logger.error(exception) {
            "Unhandled exception in match offer coroutine scope"
        }
    }
}
