/*
 * Holds one success value or error and delivers it to coroutines suspended in await. Unlike Maybe,
 * there is no empty completion, so waiters stay suspended until onSuccess or onError runs. A null
 * _value marks the unset state, and the first compareAndSet from null wins. Removing a listener
 * from the list decides which side resumes that waiter.
 */
package com.obledex.app.core.rx

import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * The equivalent to Rx Single
 */
class Single<T : Any> {
    /**
     * Reads null while unset or failed. Assigning null is ignored, and a non-null assignment goes
     * through onSuccess, so it only sticks if nothing was stored yet.
     */
    var value: T?
        get() = _value.get().takeUnless { it is Throwable } as T?
        set(value) { value?.let(::onSuccess) }
    
    private val _value: AtomicReference<Any?> = AtomicReference()
    private val listeners = CopyOnWriteArrayList<CancellableContinuation<T?>>()
    
    fun onSuccess(value: T) {
        if (_value.compareAndSet(null, value)) {
            for (listener in listeners) {
                if (listeners.remove(listener)) {
                    listener.resume(value)
                }
            }
        }
    }
    
    fun onError(error: Throwable) {
        if (_value.compareAndSet(null, error)) {
            for (listener in listeners) {
                if (listeners.remove(listener)) {
                    listener.resumeWithException(error)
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
            listeners.add(scope)
            
            // The continuation was registered before this read, so an outcome arriving in between
            // is delivered by the onSuccess or onError loop instead.
            when (val value = _value.get()) {
                null -> Unit
                is Throwable -> if (listeners.remove(scope)) scope.resumeWithException(value)
                else -> if (listeners.remove(scope)) scope.resume(value as T)
            }
        }
    }
}
