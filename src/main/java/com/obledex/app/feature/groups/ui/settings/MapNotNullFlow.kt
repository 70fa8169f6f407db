/*
 * Turns a flow of maps into a flow of the group stored under the model's group key, dropping maps
 * without that entry.
 */
package com.obledex.app.feature.groups.ui.settings

import com.obledex.app.core.business.group.Group

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class MapNotNullFlow(
    private val upstream: Flow<Map<Any?, Group?>>,
    private val model: GroupSettingsViewModel,
) : Flow<Group> {

    override suspend fun collect(collector: FlowCollector<Group>) {
        upstream.collect(MapNotNullCollector(collector, model))
    }
}
