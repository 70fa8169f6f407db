package com.obledex.app.core.business.user

import com.obledex.app.core.session.api.RemoteUserApi
import com.obledex.app.core.session.api.TypedEvent
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlin.time.Duration

/**
 * Polls the server's active-match count at the specified interval.
 *
 * If [interval] is not positive in whole milliseconds the count is fetched once and
 * collection completes. Emits the active match count map.
 */
internal suspend fun DefaultOnlineStatusManager.pollActiveMatchCount(
    collector: FlowCollector<Map<String, Int>>,
    interval: Duration
) {
    // Int.MAX_VALUE rounds make this effectively poll until cancelled. An interval under one
    // millisecond, such as 500 microseconds, counts as non-positive and fetches once.
    val repeatCount = if (interval.inWholeMilliseconds > 0) Int.MAX_VALUE else 1
    repeat(repeatCount) {
        val command = RemoteUserApi.getActiveMatchCount()
        val event = sessionManager(command, false, RemoteUserApi.ActiveMatchCountData::class)
        val typedEvent = TypedEvent(event, event.data as RemoteUserApi.ActiveMatchCountData)
        val activeMatchCount = typedEvent.data.activeMatchCount
        collector.emit(activeMatchCount)
        // The delay comes after the emit, so the first fetch is immediate and collector time adds
        // to each interval.
        delay(interval)
    }
}
