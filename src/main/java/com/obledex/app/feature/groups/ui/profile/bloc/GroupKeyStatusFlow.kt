/*
 * Narrows a flow of group maps to one key's group: collecting wraps the downstream collector in
 * GroupKeyStatusCollector, so an absent key emits null.
 */
package com.obledex.app.feature.groups.ui.profile.bloc

import com.obledex.app.core.business.group.Group

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class GroupKeyStatusFlow(
    private val source: Flow<Map<Group.Key, Group>>,
    private val key: Group.Key,
) : Flow<Group?> {
    override suspend fun collect(collector: FlowCollector<Group?>) {
        source.collect(GroupKeyStatusCollector(collector, key))
    }
}
