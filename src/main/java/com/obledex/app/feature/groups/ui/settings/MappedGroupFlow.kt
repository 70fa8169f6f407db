/*
 * Turns a flow of keyed group maps into a flow of single groups, emitting only the group under the
 * view model's key.
 */
package com.obledex.app.feature.groups.ui.settings

import com.obledex.app.core.business.group.Group
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class MappedGroupFlow(private val flow: Flow<Map<Any, Group>>,private val model: GroupSettingsViewModel) : Flow<Group> {
    override suspend fun collect(collector: FlowCollector<Group>) {
        flow.collect(MappedGroupFlowCollector(collector,model))
    }
}
