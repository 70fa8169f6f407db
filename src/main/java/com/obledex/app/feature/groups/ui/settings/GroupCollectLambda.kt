package com.obledex.app.feature.groups.ui.settings

import com.obledex.app.core.business.group.Group

import kotlinx.coroutines.flow.FlowCollector

/**
 * Loads the group and emits it, or moves to the
 * error state when it is missing.
 */
internal class GroupCollectLambda(
    private val model: GroupSettingsViewModel
) : suspend (FlowCollector<Group>) -> Unit {
    override suspend fun invoke(collector: FlowCollector<Group>) {
        // When no group is found, the state moves to Error and this returns without emitting, so
        // downstream collectors never receive anything.
        val group = model.groupManager.getGroup(model.groupKey.id, model.groupKey.type) ?: run {
            model.updateState(MissingGroupStateLambda())
            return
        }
        collector.emit(group)
    }
}
