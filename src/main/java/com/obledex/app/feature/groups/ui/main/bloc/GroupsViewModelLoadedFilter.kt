/*
 * Forwards only GroupsState.Loaded values to the wrapped collector and silently drops every other
 * value.
 */
package com.obledex.app.feature.groups.ui.main.bloc

import kotlinx.coroutines.flow.FlowCollector

class GroupsViewModelLoadedFilter(
    private val collector: FlowCollector<Any?>,
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        val isLoaded = value is GroupsState.Loaded
        if (isLoaded) collector.emit(value)
    }
}
