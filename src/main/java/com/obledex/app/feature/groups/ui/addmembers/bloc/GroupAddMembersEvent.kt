/*
 * Closed set of inputs for the add-members bloc: a state rewrite, a user click, new search text,
 * or a data-free invite request.
 */
package com.obledex.app.feature.groups.ui.addmembers.bloc

import com.obledex.app.core.bloc.UpdateStateEvent
import com.obledex.app.core.business.friends.ExtendedUser

sealed class GroupAddMembersEvent {

    /**
     * The callback gets the current state and may return null instead of a new one.
     */
    data class UpdateState(override val callback: suspend (GroupAddMembersState) -> GroupAddMembersState?) : GroupAddMembersEvent(), UpdateStateEvent<GroupAddMembersState>
    data class UserClicked(val user: ExtendedUser) : GroupAddMembersEvent()
    data class SearchTextChanged(val searchText: String) : GroupAddMembersEvent()
    object InviteUsers : GroupAddMembersEvent()
}
