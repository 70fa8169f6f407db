/*
 * Drives a screen for a public group room. On creation it resolves the group key from the
 * navigation args, waits for the chat bloc to leave its loading state, fetches the group and asks
 * the join use case whether joining is disabled. It then publishes Loaded, or Error if no group is
 * found. Events are reduced only while Loaded, and each launches a coroutine for the join, report
 * or delete call. Join and delete set a busy flag that the coroutine later resets through
 * updateState.
 */
package com.obledex.app.feature.groups.ui.publicroom

import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.application.actorUser
import com.obledex.app.core.business.group.Group
import com.obledex.app.core.business.group.GroupManager
import com.obledex.app.core.business.user.User
import com.obledex.app.core.business.user.UserRole
import com.obledex.app.core.components.dialog.DialogManager
import com.obledex.app.core.components.dialog.showError
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationDestination
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.statereducer.AbstractStateReducerFlowViewModel
import com.obledex.app.feature.groups.domain.models.JoinPublicRoomDisabled
import com.obledex.app.feature.groups.domain.models.ReportGroupReason
import com.obledex.app.feature.groups.domain.usecases.JoinPublicRoomUseCase
import com.obledex.app.feature.groups.domain.usecases.ReportGroupUseCase
import com.obledex.app.feature.groups.ui.chat.bloc.GroupChatBloc
import com.obledex.app.feature.groups.ui.chat.bloc.GroupChatState
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.launch

class PublicRoomViewModel(
    private val destination: NavigationDestination,
    private val groupChatBloc: GroupChatBloc,
    private val groupManager: GroupManager,
    private val joinPublicRoom: JoinPublicRoomUseCase,
    private val dialogManager: DialogManager,
    private val navigator: EloNavigation,
    private val reportGroup: ReportGroupUseCase,
    private val actorManager: ActorManager
) : AbstractStateReducerFlowViewModel<PublicRoomViewModel.State, PublicRoomViewModel.Event>(
    initialState = State.Loading
) {
    sealed interface State {
        data object Loading : State
        data object Error : State
        /**
         * groupChatState is null when the bloc's first non-Loading state is not Loaded, or when
         * the flow ends without one.
         */
        data class Loaded(
            val actor: User,
            val group: Group,
            val groupChatState: GroupChatState.Loaded?,
            val joining: Boolean = false,
            val disabled: JoinPublicRoomDisabled? = null,
            val deleting: Boolean = false
        ) : State {
            /**
             * Computed from the actor's role; only TeamMember and Mentor may delete.
             */
            val actorCanDeleteGroup =
                actor.role == UserRole.TeamMember || actor.role == UserRole.Mentor
        }
    }

    sealed interface Event {
        data object Join : Event
        data class ReportGroup(val reason: ReportGroupReason) : Event
        data object DeleteGroup : Event
    }

    init {
        // Args hold either the full group or only its key
        val key = (destination.args as? Group)?.key ?: run {
            // Null args, or args that are neither Group nor Group.Key, throw here in init, so
            // construction itself fails.
            val args = requireNotNull(destination.args) { "no args provided" }
            requireNotNull(args as? Group.Key) {
                "unable to cast args to ${Group.Key::class.java.simpleName}"
            }
        }
        coroutineScope.launch {
            val actor = actorManager.actorUser()
            // Suspends until the bloc emits something other than Loading; only a Loaded value is
            // kept.
            val groupChatState = groupChatBloc
                .firstOrNull { it !is GroupChatState.Loading }
                as? GroupChatState.Loaded
            // A missing group ends this coroutine with Error; nothing retries the lookup.
            val group = groupManager.getGroup(key.id, key.type) ?: run {
                updateState { State.Error }
                return@launch
            }
            val disabled = joinPublicRoom.canJoinGroup(group)
            updateState {
                State.Loaded(
                    actor = actor,
                    group = group,
                    groupChatState = groupChatState,
                    disabled = disabled
                )
            }
        }
    }

    /**
     * While Loading or Error, every event returns the state unchanged, so it is dropped.
     */
    override fun reduce(state: State, event: Event): State? =
        when (state) {
            is State.Loaded -> when (event) {
                Event.Join -> {
                    // A Join arriving while joining is true returns the same state and launches no
                    // second request.
                    if (state.joining) state else {
                        coroutineScope.launch {
                            try {
                                joinPublicRoom(state.group)
                                navigator.navigate(ScreenName.GroupChat, state.group.key)
                            } catch (th: Throwable) {
                                dialogManager.showError(th)
                            }
                            // Runs after both success and failure; if the state is no longer
                            // Loaded, the lambda yields null instead of a copy.
                            updateState { (it as? State.Loaded)?.copy(joining = false) }
                        }
                        // Returned at once, so joining is true before the launched request
                        // completes.
                        state.copy(joining = true)
                    }
                }

                is Event.ReportGroup -> {
                    // Reporting sets no flag and leaves the state unchanged, so repeated events
                    // send repeated reports.
                    coroutineScope.launch {
                        try {
                            reportGroup.invoke(state.group.key, event.reason)
                        } catch (th: Throwable) {
                            dialogManager.showError(th)
                        }
                    }
                    state
                }

                is Event.DeleteGroup -> {
                    // Actors without a permitted role get null from reduce, and no delete is
                    // launched.
                    if (state.actorCanDeleteGroup) {
                        coroutineScope.launch {
                            runCatching {
                                groupManager.deleteGroup(state.group)
                                // Runs only if deleteGroup returns without throwing. A failure in
                                // either step shows the error and clears deleting, while on
                                // success deleting stays true as the screen is left.
                                navigator.goBackToRoot()
                            }.onFailure { th ->
                                dialogManager.showError(th)
                                updateState { (it as? State.Loaded)?.copy(deleting = false) }
                            }
                        }
                        state.copy(deleting = true)
                    } else null
                }
            }

            else -> state
        }

    override fun dispose() {
        super.dispose()
        // The bloc is passed in but disposed here, so its lifetime ends with this view model's.
        groupChatBloc.dispose()
    }
}
