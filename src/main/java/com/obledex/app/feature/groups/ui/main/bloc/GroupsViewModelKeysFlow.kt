/*
 * Provides a Flow of group key sets by routing each collection of the upstream through the keys
 * collector.
 */
package com.obledex.app.feature.groups.ui.main.bloc

import com.obledex.app.core.business.group.Group

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class GroupsViewModelKeysFlow(
    private val upstream: Flow<Any?>
) : Flow<Set<Group.Key>> {
    override suspend fun collect(collector: FlowCollector<Set<Group.Key>>) =
        upstream.collect(GroupsViewModelKeysCollector(collector))
}
