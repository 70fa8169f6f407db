package com.obledex.app.core.business.user

import com.obledex.app.core.business.group.Group
import kotlinx.coroutines.flow.FlowCollector
import kotlin.jvm.internal.Ref

/**
 * Collects group map updates and forwards them to the manager.
 *
 * The online status is only refreshed for updates after the first one, i.e. once
 * [groups] already holds a previous value.
 */
internal class GroupsCollector(
    private val manager: DefaultOnlineStatusManager,
    private val groups: Ref.ObjectRef<Map<Group.Key, Group>>
) : FlowCollector<Map<Group.Key, Group>> {
    override suspend fun emit(value: Map<Group.Key, Group>) {
        manager.logger.debug { "onGroups" }
        manager.onGroups(value.values)
        // The check must run before the assignment below. The first emission only records the map,
        // and later emissions also refresh online status.
        if (groups.element != null) manager.updateOnlineStatus()
        groups.element = value
    }
}
