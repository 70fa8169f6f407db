/*
 * Forwards each emitted map of groups downstream as only the group stored under one key, or null
 * when that key is absent.
 */
package com.obledex.app.feature.groups.ui.profile.bloc

import com.obledex.app.core.business.group.Group

import kotlinx.coroutines.flow.FlowCollector

class GroupKeyStatusCollector(
    private val collector: FlowCollector<Group?>,
    private val key: Group.Key,
) : FlowCollector<Map<Group.Key, Group>> {
    override suspend fun emit(value: Map<Group.Key, Group>) {
        collector.emit(value[key])
    }
}
