/*
 * Builds the next GroupsState from freshly gathered user, group lists, suggestions and a Reduce
 * event. A Loaded state is updated in place, and any other state becomes a new Loaded one.
 */
package com.obledex.app.feature.groups.ui.main.bloc

import com.obledex.app.core.business.user.User
import com.obledex.app.feature.groups.domain.models.GroupItem
import com.obledex.app.feature.groups.domain.models.PublicRoom

private class GroupsViewModelMapDataReducer(
    private val actorUser: User,
    private val groupInvitations: List<GroupItem>,
    private val publicGroups: List<GroupItem>,
    private val privateGroups: List<GroupItem>,
    private val publicGroupSuggestions: List<PublicRoom>,
    private val event: GroupsEvent.Reduce,
    private val viewModel: GroupsViewModel,
) {
    /**
     * The six positional copy arguments replace the leading fields, so a Loaded state keeps its
     * current onlineCount.
     */
    operator fun invoke(state: GroupsState): GroupsState = when (state) {
        is GroupsState.Loaded -> state.copy(
            actorUser,
            groupInvitations,
            publicGroups,
            privateGroups,
            publicGroupSuggestions,
            event.publicRoomSuggestions.hasNewRooms,
        )

        else -> {
            // There is no earlier count to keep, so the current value is read from the
            // application's online status manager.
            val onlineCount = viewModel.application.onlineStatusManager.onlineCount.value
            GroupsState.Loaded(
                actorUser,
                groupInvitations,
                publicGroups,
                privateGroups,
                publicGroupSuggestions,
                event.publicRoomSuggestions.hasNewRooms,
                onlineCount,
            )
        }
    }
}
