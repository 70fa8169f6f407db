/*
 * Models the add-members screen as loading, failed, or loaded, and only Loaded carries data: the
 * actor and group, users keyed by GroupType with an inverse String-to-type map, plus selection,
 * blacklist and progress flags.
 */
package com.obledex.app.feature.groups.ui.addmembers.bloc

import com.obledex.app.core.business.friends.ExtendedUser
import com.obledex.app.core.business.group.Group
import com.obledex.app.core.business.group.GroupType
import com.obledex.app.core.business.user.User

sealed class GroupAddMembersState {
    object Loading : GroupAddMembersState()
    object Error : GroupAddMembersState()
    /**
     * filteredUsers defaults to null, which is distinct from an empty result list.
     */
    data class Loaded(
        val actor: User,
        val group: Group,
        val memberLimit: Int = 50,
        val public: List<ExtendedUser> = emptyList(),
        val users: Map<GroupType, List<ExtendedUser>>,
        val inverseUsers: Map<String, GroupType>,
        val filteredUsers: List<ExtendedUser>? = null,
        val selected: Set<String> = emptySet(),
        val blacklist: Set<String> = emptySet(),
        val isInviting: Boolean = false,
        val isSearching: Boolean = false
    ) : GroupAddMembersState()
}
