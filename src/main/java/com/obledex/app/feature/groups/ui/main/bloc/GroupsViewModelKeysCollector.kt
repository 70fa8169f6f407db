/*
 * Turns each map the upstream emits into its key set and hands that set to the wrapped collector.
 */
package com.obledex.app.feature.groups.ui.main.bloc

import com.obledex.app.core.business.group.Group

import kotlinx.coroutines.flow.FlowCollector

class GroupsViewModelKeysCollector(
    private val collector: FlowCollector<Set<Group.Key>>,
) : FlowCollector<Any?> {
    /**
     * Each value must be a Map. Only its keys are passed on.
     */
    override suspend fun emit(value: Any?) = collector.emit(
        @Suppress("UNCHECKED_CAST")
        (value as Map<Group.Key, *>).keys
    )
}
