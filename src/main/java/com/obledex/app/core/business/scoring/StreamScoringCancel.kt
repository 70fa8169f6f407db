/*
 * Cancels the polling job held in the shared reference, if one is set.
 */
package com.obledex.app.core.business.scoring

import kotlinx.coroutines.Job
import kotlin.jvm.internal.Ref

internal fun cancelPolling(pollingJob: Ref.ObjectRef<Job?>) {
    pollingJob.element?.cancel()
}
