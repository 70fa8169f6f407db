/*
 * Drives a screen that edits one group, where the state variant built from the destination decides
 * what each event does. Save renames the group or changes its description, Ok leaves or deletes
 * the group or disables or resets its invitation link, and Cancel only navigates back. An event
 * that does not fit the current variant emits nothing. Each action first emits a busy state and
 * then runs in a launched coroutine, so a repeated trigger is ignored while that work is in
 * flight. A failure clears the busy flag, either through an UpdateState event or through
 * updateState, and shows an error dialog, while success navigates away.
 */
package com.obledex.app.feature.groups.ui.update.bloc

import com.obledex.app.core.application.EloApplication
import com.obledex.app.core.application.actorUser
import com.obledex.app.core.bloc.Bloc
import com.obledex.app.core.business.group.getGroup
import com.obledex.app.core.components.dialog.showError
import com.obledex.app.core.components.navigator.NavigationDestination
import com.obledex.app.core.components.screen.ScreenViewModel
import java.util.concurrent.CancellationException
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch

/**
 * The initial state comes from UpdateGroupState.create(destination), and its variant fixes which
 * Save or Ok branch can ever run.
 */
class UpdateGroupBloc(
    private val destination: NavigationDestination,
    private val application: EloApplication
) : Bloc<UpdateGroupState, UpdateGroupEvent>(
    UpdateGroupState.create(destination)
), ScreenViewModel {

    init {
        start()
    }

    override fun mapEventToState(event: UpdateGroupEvent): Flow<UpdateGroupState> {
        return when (event) {
            is UpdateGroupEvent.Save -> flow {
                // A second Save that arrives while the first is still running makes this flow
                // complete without emitting anything.
                if (this@UpdateGroupBloc.currentState.isBusy) {
                    return@flow
                }
                // Taking a local copy allows the smart cast below, and the launched coroutine
                // keeps the state exactly as it was when Save arrived.
                val currentState = this@UpdateGroupBloc.currentState
                when (currentState) {
                    is UpdateGroupState.ChangeName -> {
                        // The busy state is emitted before the launch, so the guard above already
                        // sees it for any Save that follows.
                        emit(currentState.copy(isBusy = true))
                        coroutineScope.launch {
                            // bad luck if we throw an exception here. TODO must handle exceptions here maybe
                            val groupManager = application.groupManager
                            val group = requireNotNull(
                                groupManager.getGroup(currentState.groupKey.id, currentState.groupKey.type)
                            )
                            try {
                                // The new name is trimmed first, so " Team " is stored as "Team".
                                groupManager.updateGroup(
                                    group = group,
                                    name = event.name.trim()
                                )
                                // Navigation happens only after updateGroup returns without
                                // throwing.
                                application.navigator.goBack(destination)
                            } catch (e: Throwable) {
                                // On the JVM, kotlinx's CancellationException is this same class,
                                // so coroutine cancellation ends the work quietly with no dialog
                                // and no state change.
                                if (e is CancellationException)
                                    return@launch
                                // only applies while the state is still a ChangeName state
                                val updateEvent = mapUpdateStateEvent {
                                    (this as? UpdateGroupState.ChangeName)?.copy(error = e, isBusy = false)
                                }
                                // The error goes back in as an event and is not applied here
                                // directly. Its callback returns null if, by the time it runs, the
                                // state is no longer ChangeName.
                                add(requireNotNull(updateEvent) { "no update state event defined" })
                                application.dialogManager.showError(e)
                            }
                        }
                    }

                    is UpdateGroupState.ChangeDescription -> {
                        emit(currentState.copy(isBusy = true))
                        coroutineScope.launch {
                            // bad luck if we throw an exception here. TODO must handle exceptions here maybe
                            val groupManager = application.groupManager
                            // This uses the groupKey overload of getGroup, while the name branch
                            // passes the id and type separately.
                            val group = requireNotNull(groupManager.getGroup(currentState.groupKey))
                            try {
                                // The description is taken from event.name and trimmed, just like
                                // the new name.
                                groupManager.updateGroup(
                                    group = group,
                                    description = event.name.trim()
                                )
                                application.navigator.goBack(destination)
                            } catch (e: Throwable) {
                                if (e is CancellationException)
                                    return@launch
                                // only applies while the state is still a ChangeDescription state
                                val updateEvent = mapUpdateStateEvent {
                                    (this as? UpdateGroupState.ChangeDescription)?.copy(
                                        isBusy = false
                                    )
                                }
                                add(requireNotNull(updateEvent) { "no update state event defined" })
                                application.dialogManager.showError(e)
                            }
                        }
                    }

                    else -> {}
                }
            }

            is UpdateGroupEvent.Ok -> flow {
                val currentState = this@UpdateGroupBloc.currentState
                when (currentState) {
                    is UpdateGroupState.LeaveGroup -> {
                        // Every Ok branch goes through safeInvokeAction, which supplies the busy
                        // guard and the error handling.
                        safeInvokeAction {
                            val groupManager = application.groupManager
                            val group = requireNotNull(groupManager.getGroup(currentState.groupKey))
                            val user = application.actorManager.actorUser()
                            // The member removed is the current actor user, looked up through
                            // actorManager.
                            groupManager.removeMemberFromGroup(group, user.userId)
                            delay(500.milliseconds)
                            // Leaving and deleting end at the navigator's root after a 500 ms
                            // pause, while the link actions below only go back from destination.
                            application.navigator.goBackToRoot()
                        }
                    }

                    is UpdateGroupState.DeleteGroup -> {
                        safeInvokeAction {
                            val groupManager = application.groupManager
                            val group = requireNotNull(groupManager.getGroup(currentState.groupKey))
                            groupManager.deleteGroup(group)
                            delay(500.milliseconds)
                            application.navigator.goBackToRoot()
                        }
                    }

                    is UpdateGroupState.DisableInvitationLink -> {
                        safeInvokeAction {
                            val groupManager = application.groupManager
                            val group = requireNotNull(groupManager.getGroup(currentState.groupKey))
                            // If the group has no join token, nothing changes on the server, but
                            // the screen still navigates back.
                            if (group.joinToken != null)
                                groupManager.deleteGroupJoinToken(group.groupId, group.type)
                            application.navigator.goBack(destination)
                        }
                    }

                    is UpdateGroupState.ResetInvitationLink -> {
                        safeInvokeAction {
                            val groupManager = application.groupManager
                            val group = requireNotNull(groupManager.getGroup(currentState.groupKey))
                            if (group.joinToken != null)
                                groupManager.resetGroupJoinToken(group.groupId, group.type)
                            application.navigator.goBack(destination)
                        }
                    }

                    else -> {}
                }
            }

            is UpdateGroupEvent.Cancel -> flow<UpdateGroupState> {
                // Cancel emits no state and does nothing except go back.
                application.navigator.goBack(destination)
            }

            else -> emptyFlow()
        }
    }

    /**
     * Wraps a state-transforming callback in an UpdateState event, which is how the Save error
     * paths reset their state.
     */
    override fun mapUpdateStateEvent(callback: suspend UpdateGroupState.() -> UpdateGroupState?): UpdateGroupEvent {
        return UpdateGroupEvent.UpdateState(callback)
    }

    // Marks the state busy and runs the action in the application scope; on failure the busy flag is reset.
    private suspend fun FlowCollector<UpdateGroupState>.safeInvokeAction(action: suspend () -> Unit) {
        // This is the same guard as in Save: while busy, the call emits nothing and launches
        // nothing.
        if (currentState.isBusy) return
        val state = currentState.update(isBusy = true)
        emit(state)
        application.coroutineScope.launch {
            try {
                action()
            } catch (e: Throwable) {
                if (e is CancellationException)
                    return@launch
                // The reset applies to whatever state is current when the failure happens, not to
                // the state captured when the action started.
                updateState { it.update(isBusy = false) }
                application.dialogManager.showError(e)
            }
        }
    }

}
