/*
 * Requests the member's role change from the group manager, then queues a success or failure
 * state-update event on the bloc; on failure, the error is also shown in a dialog.
 */
package com.obledex.app.feature.groups.ui.profile.bloc

import com.obledex.app.core.components.dialog.showError

internal suspend fun GroupProfileBloc.changeRole(event: GroupProfileEvent.ChangeMemberRole) {
    runCatching {
        application.groupManager.changeMemberRole(groupKey, event.userId, event.memberRole)
        add(requireNotNull(mapUpdateStateEvent { changeRoleSuccessUpdate(it) }) { "no update state event defined" })
    }.getOrElse { e ->
        add(requireNotNull(mapUpdateStateEvent { changeRoleFailureUpdate(it) }) { "no update state event defined" })
        application.dialogManager.showError(e)
    }
}
