/*
 * Fetches one batch of groups by sending a getGroups request through the session manager and
 * reading the group list from the reply.
 */
package com.obledex.app.core.business.group

import com.obledex.app.core.business.group.RemoteGroupApi.GroupSelectorByGroupId
import com.obledex.app.core.business.group.RemoteGroupApi.GroupsData
import com.obledex.app.core.session.api.TypedEvent
import kotlin.reflect.KClass
import kotlinx.coroutines.CoroutineScope

internal class GroupsForActorFetch(private val manager: DefaultGroupManager, private val selectors: List<GroupSelectorByGroupId>) {
    suspend operator fun invoke(coroutineScope: CoroutineScope): List<Group> {
        val event = manager.sessionManager.invoke(RemoteGroupApi.getGroups(selectors), false, *arrayOf<KClass<*>>(GroupsData::class))
        // The reply's data is cast to GroupsData with as, so a reply carrying any other type
        // throws ClassCastException here.
        return TypedEvent(event, event.data as GroupsData).data.groups
    }
}
