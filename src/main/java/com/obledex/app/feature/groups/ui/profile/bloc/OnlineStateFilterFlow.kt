/*
 * Wraps an upstream flow of online-status maps and passes each map on to the collector, except the
 * one instance the state already holds.
 */
package com.obledex.app.feature.groups.ui.profile.bloc

import com.obledex.app.core.business.user.OnlineStatus
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class OnlineStateFilterFlow(
    private val upstream: Flow<Map<String, OnlineStatus?>>,
    private val onlineState: Map<String, OnlineStatus>
) : Flow<Map<String, OnlineStatus?>> {

    // Skips the initial online state instance already known to the state
    override suspend fun collect(collector: FlowCollector<Map<String, OnlineStatus?>>) =
        upstream.collect(object : FlowCollector<Map<String, OnlineStatus?>> {
            override suspend fun emit(value: Map<String, OnlineStatus?>) {
                // The check is by reference, so a distinct map with equal contents is still
                // emitted, while that same instance is dropped every time it appears, not only the
                // first.
                if (value !== onlineState) collector.emit(value)
            }
        })
}
