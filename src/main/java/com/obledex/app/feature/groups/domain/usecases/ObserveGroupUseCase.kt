/*
 * Streams one group from the manager's group map, starting with the current getGroup value. That
 * value must be non-null or the flow fails. Consecutive equal groups are dropped.
 */
package com.obledex.app.feature.groups.domain.usecases

import com.obledex.app.core.business.group.Group
import com.obledex.app.core.business.group.GroupManager
import com.obledex.app.core.business.group.GroupType
import com.obledex.app.core.business.group.getGroup
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.onStart

class ObserveGroupUseCase(
    private val groupManager: GroupManager,
) {
    operator fun invoke(groupKey: Group.Key): Flow<Group> {
        // For "a-b-c" the suffix is "c"; an id with no "-" yields the whole id.
        val groupSuffix = groupKey.id.substringAfterLast("-")
        return groupManager.groups
            .filterNotNull()
            .mapNotNull { groupsMap ->
                if (groupKey.type == GroupType.Public) {
                    // Public groups are matched by the last "-"-separated segment of their id
                    groupsMap.values.firstOrNull {
                        it.type == GroupType.Public && it.groupId.endsWith("-$groupSuffix")
                    }
                } else {
                    // Non-public groups need an exact key match, and a missing key emits nothing.
                    groupsMap[groupKey]
                }
            }
            .onStart { emit(requireNotNull(groupManager.getGroup(groupKey))) }
            .distinctUntilChanged()
    }
}
