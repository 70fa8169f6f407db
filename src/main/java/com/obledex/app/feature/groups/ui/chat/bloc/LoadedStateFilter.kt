/*
 * Wraps an upstream flow so that each collection routes values through LoadedStateFilterCollector,
 * which drops everything else.
 */
package com.obledex.app.feature.groups.ui.chat.bloc

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class LoadedStateFilter(
    private val upstream: Flow<Any?>
) : Flow<Any?> {

    override suspend fun collect(collector: FlowCollector<Any?>) {
        upstream.collect(LoadedStateFilterCollector(collector))
    }
}
