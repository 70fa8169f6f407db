/*
 * Holds one outcome (a value, an error or an empty completion) and hands it to coroutines
 * suspended in await. Only the first call among onSuccess, onError and onComplete has effect: it
 * swaps _value away from the UNSET marker, and later calls are ignored. A waiter is parked in
 * listeners, and whichever side removes it from the list is the side that resumes it, so each
 * waiter resumes once.
 */
package com.obledex.app.core.rx

import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * The equivalent to Rx Maybe
 */
class Maybe<T : Any> {    
    /**
     * UNSET means no outcome yet. Null means completed empty, a Throwable means failure, and
     * anything else is the success value.
     */
    private val _value = AtomicReference<Any?>(UNSET)
    private val listeners = CopyOnWriteArrayList<CancellableContinuation<T?>>()
    
    val value: T?
        get() {
            val result = _value.get() ?: return null
            return if (result === UNSET || result is Throwable) null else result as T
        }
    
    fun onSuccess(value: T) {
        if (_value.compareAndSet(UNSET, value)) {
            for (listener in listeners) {
                if (listeners.remove(listener)) {
                    listener.resume(value)
                }
            }
        }
    }
    
    fun onError(error: Throwable) {
        if (_value.compareAndSet(UNSET, error)) {
            for (listener in listeners) {
                if (listeners.remove(listener)) {
                    listener.resumeWithException(error)
                }
            }
        }
    }
    
    fun onComplete() {
        if (_value.compareAndSet(UNSET, null)) {
            for (listener in listeners) {
                if (listeners.remove(listener)) {
                    listener.resume(null)
                }
            }
        }
    }
    
    suspend fun await(onCancellation: ((Throwable?) -> Unit)? = null): T? {
        return suspendCancellableCoroutine { scope ->
            scope.invokeOnCancellation {
                listeners.remove(scope)
                onCancellation?.invoke(it)
            }
            // The continuation is added before _value is read. An outcome that lands between the
            // two steps is then resumed either by the terminal call's loop or by the when below,
            // never by both or neither.
            listeners.add(scope)
            
            val value = _value.get()
            when (value) {
                null -> if (listeners.remove(scope)) scope.resume(null)
                UNSET -> Unit
                is Throwable -> if (listeners.remove(scope)) scope.resumeWithException(value)
                else -> if (listeners.remove(scope)) scope.resume(value as T)
            }
        }
    }
    
    private companion object {
        private val UNSET = Any()
    }
}
