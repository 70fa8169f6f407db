/*
 * Starts repeated refreshes of one query only when an interval is given, and stores the job so
 * cancelPolling can stop it.
 */
package com.obledex.app.core.business.scoring

import com.obledex.app.core.session.api.ScoringQuery
import kotlin.time.Duration
import kotlinx.coroutines.Job
import kotlin.jvm.internal.Ref

internal fun DefaultScoringManager.startPolling(
    interval: Duration?,
    pollingJob: Ref.ObjectRef<Job?>,
    query: ScoringQuery,
) {
    if (interval != null) {
        pollingJob.element = polling.poll(interval) { refreshScoring(query); null }
    }
}
