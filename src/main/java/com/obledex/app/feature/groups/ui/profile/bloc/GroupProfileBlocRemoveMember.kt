/*
 * Removes a member from a loaded group profile and clears the busy flag. If removal fails, it
 * reloads the group and publishes that instead. Only if this recovery also fails does it clear
 * busy and show an error dialog. Every state change goes through dispatch, which applies only
 * while the state is Loaded.
 */
package com.obledex.app.feature.groups.ui.profile.bloc

import com.obledex.app.core.components.dialog.showError
import java.util.concurrent.CancellationException

internal suspend fun GroupProfileBloc.removeMember(
    currentState: GroupProfileState.Loaded,
    event: GroupProfileEvent.RemoveMember,
) {
    val error = runCatching {
        application.groupManager.removeMemberFromGroup(currentState.group, event.userId)
        dispatch { it.copy(busy = null) }
    }.recoverCatching { throwable ->
        if (throwable is CancellationException) throw throwable
        logger.error(throwable) { "unable to remove member from group $groupKey" }
        // A null reload throws here, so flow falls through to the error dialog.
        val updatedGroup = requireNotNull(
            application.groupManager.getGroup(groupKey.id, groupKey.type, true),
        )
        dispatch { it.copy(group = updatedGroup, busy = null) }
    }.onSuccess { return }.exceptionOrNull() ?: return

    // A cancellation rethrown during recovery arrives here as a failure, so busy is not reset and
    // no dialog is shown.
    if (error is CancellationException) return

    dispatch { it.copy(busy = null) }

    application.dialogManager.showError(error)
}

// Queues a state update that only applies while the bloc is in the loaded state.
private inline fun GroupProfileBloc.dispatch(
    crossinline callback: suspend (GroupProfileState.Loaded) -> GroupProfileState,
) {
    val updateEvent = mapUpdateStateEvent { state ->
        (state as? GroupProfileState.Loaded)?.let { callback(it) }
    }
    // Throws if mapUpdateStateEvent yields no event.
    requireNotNull(updateEvent) { "no update state event defined" }
    add(updateEvent)
}
