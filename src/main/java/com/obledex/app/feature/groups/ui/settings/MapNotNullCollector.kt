package com.obledex.app.feature.groups.ui.settings

import com.obledex.app.core.business.group.Group

import kotlinx.coroutines.flow.FlowCollector

/**
 * Emits the group stored under the model's group key,
 * skipping maps that have no entry for it.
 */
class MapNotNullCollector<T>(
    private val downstream: FlowCollector<Group>,
    private val model: GroupSettingsViewModel,
) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        // A value that is not a Map throws ClassCastException here.
        val mapped: Map<Any?, Group?> = value as Map<Any?, Group?>
        val group = mapped[model.groupKey]

        // Maps without the key, or holding null for it, emit nothing.
        if (group != null) {
            downstream.emit(group)
        }
    }
}
