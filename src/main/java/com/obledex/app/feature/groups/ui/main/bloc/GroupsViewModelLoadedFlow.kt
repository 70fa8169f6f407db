/*
 * Provides a Flow that re-collects the upstream on each collection and passes on only Loaded
 * states through the filter.
 */
package com.obledex.app.feature.groups.ui.main.bloc

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class GroupsViewModelLoadedFlow(
    private val upstream: Flow<Any?>
) : Flow<Any?> by upstream {
    override suspend fun collect(collector: FlowCollector<Any?>) =
        upstream.collect(GroupsViewModelLoadedFilter(collector))
}
