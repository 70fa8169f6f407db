/*
 * Splits groups into batches, maps each group to a selector of its id and type, and starts one
 * async fetch per batch in the caller's scope.
 */
package com.obledex.app.core.business.group

import com.obledex.app.core.business.group.RemoteGroupApi.GroupSelectorByGroupId
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async

internal class GroupsForActorChunks(private val groupIds: List<Group>, private val manager: DefaultGroupManager) {
    suspend operator fun invoke(scope: CoroutineScope): List<Deferred<List<Group>>> {
        // Groups are requested in batches of 25, each batch fetched concurrently.
        return (groupIds.chunked(25)).map(fun(groups): List<GroupSelectorByGroupId> {
            return groups.map(fun(membership: Group): GroupSelectorByGroupId {
                return GroupSelectorByGroupId(groupId = membership.groupId, groupType = membership.type)
            })
        }).map<List<GroupSelectorByGroupId>, Deferred<List<Group>>>(fun(selectors: List<GroupSelectorByGroupId>): Deferred<List<Group>> {
            // The Deferreds are returned without being awaited. The caller must await them, and a
            // failed fetch rethrows its exception on await.
            return scope.async {
                GroupsForActorFetch(manager, selectors).invoke(this)
            }
        })
    }
}
