/*
 * Wraps a coroutine context as a scope that can be disposed. Construction adds a logging exception
 * handler when the context has none. Disposing cancels the context's Job, and the disposed state
 * is read back from whether that context is still active. The default SupervisorJob keeps one
 * failing child from cancelling its siblings.
 */
package com.obledex.app.core.coroutines

import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.utils.Disposable
import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive

public class DisposableCoroutineScope(
    context: CoroutineContext = SupervisorJob(),
) : Disposable, CoroutineScope {

    // Adds a logging exception handler unless the given context already has one.
    override val coroutineContext: CoroutineContext = context.let { context ->
        if (context[CoroutineExceptionHandler] == null) {
            // The lambda's context parameter shadows the outer one, so the name comes from the
            // failing coroutine; without a CoroutineName it is logged as null.
            context + CoroutineExceptionHandler { context, exception ->
                val name = context[CoroutineName]
                EloLogger().error(exception) { "$name: exception in coroutine" }
            }
        } else {
            context
        }
    }

    /**
     * If the context holds no Job, it counts as active, so the scope never reports disposed and
     * cancel has nothing to act on.
     */
    override val isDisposed: Boolean
        get() = !coroutineContext.isActive

    override fun dispose() {
        try {
            coroutineContext.cancel()
        } catch (t: Throwable) {
            // The kotlinx CancellationException is this same type, so expected cancellation is not
            // logged.
            if (t !is CancellationException) {
                val name = coroutineContext[CoroutineName]
                EloLogger().error(t) { "$name: unable to dispose coroutine" }
            }
        }
    }
}
