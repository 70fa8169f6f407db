/*
 * Collects the Flow in the owner's lifecycle scope while resumed, passing each value to the
 * callback, and returns the collecting job wrapped as a Disposable.
 */
package com.obledex.app.core.utils

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.coroutineScope
import com.obledex.app.core.coroutines.JobDisposable
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collect

fun <T> Flow<T>.subscribeAt(owner: LifecycleOwner, callback: (T) -> Unit): Disposable {
    val job = owner.lifecycle.coroutineScope.launchWhenResumed {
        collect {
            callback(it)
        }
    }
    return JobDisposable(job)
}
