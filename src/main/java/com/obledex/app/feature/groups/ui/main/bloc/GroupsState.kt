package com.obledex.app.feature.groups.ui.main.bloc

import com.obledex.app.core.business.group.Group
import com.obledex.app.core.business.user.User
import com.obledex.app.feature.groups.domain.models.GroupItem
import com.obledex.app.feature.groups.domain.models.GroupMatchOffers
import com.obledex.app.feature.groups.domain.models.PublicRoom
import com.obledex.app.feature.news.domain.models.Blog

sealed class GroupsState {
    data object Loading : GroupsState()

    data object Empty : GroupsState()

    /**
     * The lists of the groups screen for the actor; the fields after publicRooms are filled in
     * later by their own streams.
     */
    data class Loaded(
        val actor: User,
        val invitationsItems: List<GroupItem>,
        val publicGroupItems: List<GroupItem>,
        val groupItems: List<GroupItem>,
        val publicRooms: List<PublicRoom>,
        val hasNewPublicRooms: Boolean = false,
        val onlineCount: Int = 0,
        val isRefreshing: Boolean = false,
        val blog: Blog? = null,
        val matchOffers: Map<Group.Key, GroupMatchOffers> = emptyMap(),
    ) : GroupsState()
}
