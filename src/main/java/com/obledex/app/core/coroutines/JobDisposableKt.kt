/*
 * Lets += add a Job to a DisposableContainer as a JobDisposable.
 */
package com.obledex.app.core.coroutines

import com.obledex.app.core.utils.DisposableContainer
import kotlinx.coroutines.Job

public operator fun DisposableContainer.plusAssign(job: Job) {
    this.add(JobDisposable(job))
}
