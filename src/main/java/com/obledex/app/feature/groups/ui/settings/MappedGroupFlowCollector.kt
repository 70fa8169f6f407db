package com.obledex.app.feature.groups.ui.settings

import com.obledex.app.core.business.group.Group
import kotlinx.coroutines.flow.FlowCollector

internal class MappedGroupFlowCollector(private val collector: FlowCollector<Group>, private val model: GroupSettingsViewModel) : FlowCollector<Map<Any, Group>> {
    // Forwards only the group stored under the view model's key, skipping maps without it.
    override suspend fun emit(value: Map<Any, Group>) {
        // The lookup uses the whole key object, so its equals and hashCode must match the map's
        // keys.
        value[model.groupKey]?.let { collector.emit(it) }
    }
}
