/*
 * Adapts a coroutine Job to Disposable: disposing cancels it, and a finished job counts as
 * disposed too.
 */
package com.obledex.app.core.coroutines

import com.obledex.app.core.utils.Disposable
import kotlinx.coroutines.Job

public class JobDisposable(
    private val job: Job,
) : Disposable {

    override val isDisposed: Boolean
        get() = job.isCancelled || job.isCompleted

    override fun dispose() {
        job.cancel()
    }
}
