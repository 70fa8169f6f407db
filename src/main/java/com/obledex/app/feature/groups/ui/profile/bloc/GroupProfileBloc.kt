/*
 * Drives the group profile screen as a Bloc that starts in Loading, follows one group chosen by
 * the key in the navigation arguments, and turns user events into navigation calls or new states.
 * On start it collects the group manager's group map, picks this group and passes each distinct
 * value to loadGroup. Member removal, role changes and link resets first emit a Loaded copy with a
 * busy marker, then run the work in a separate coroutine and clear the marker through updateState.
 * Most events do nothing unless the current state is Loaded.
 */
package com.obledex.app.feature.groups.ui.profile.bloc

import com.obledex.app.core.application.ConfigManager
import com.obledex.app.core.application.EloApplication
import com.obledex.app.core.bloc.Bloc
import com.obledex.app.core.business.friends.LoadUserInfosUseCase
import com.obledex.app.core.business.group.Group
import com.obledex.app.core.components.navigator.GameStartArgs
import com.obledex.app.core.components.navigator.GroupProfileArgs
import com.obledex.app.core.components.navigator.NavigationDestination
import com.obledex.app.core.components.navigator.UserProfileArgs
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.components.screen.ScreenViewModel
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Logger
import com.obledex.app.feature.groups.domain.usecases.ResetInvitationLink
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

class GroupProfileBloc(
    val destination: NavigationDestination,
    internal val application: EloApplication,
    internal val configManager: ConfigManager,
    internal val userInfoLoader: LoadUserInfosUseCase,
) : Bloc<GroupProfileState, GroupProfileEvent>(GroupProfileState.Loading), ScreenViewModel {

    internal val logger: Logger = EloLogger()

    /**
     * Construction fails with IllegalArgumentException when the destination has no arguments or
     * arguments of another type; the null check runs first, so the two cases give different
     * messages.
     */
    private val args = (destination.args ?: throw IllegalArgumentException("no args provided")) as? GroupProfileArgs
        ?: throw IllegalArgumentException("unable to cast args to ${GroupProfileArgs::class.java.simpleName}")

    internal val groupKey: Group.Key = args.groupKey

    /**
     * Kotlin runs initializers in textual order, so start() runs only after args and groupKey
     * above are set; moving this block higher would let it see them uninitialized.
     */
    init {
        start()
    }

    /**
     * Wraps a state-changing callback in an UpdateState event, the form the Bloc base class needs
     * for updateState.
     */
    override fun mapUpdateStateEvent(callback: suspend (GroupProfileState) -> GroupProfileState?): GroupProfileEvent =
        GroupProfileEvent.UpdateState(callback)

    /**
     * Both supertypes supply handleBack, so Kotlin needs an explicit override; this one picks the
     * ScreenViewModel version.
     */
    override fun handleBack() = super<ScreenViewModel>.handleBack()

    override fun saveState() = super<ScreenViewModel>.saveState()

    override fun onStart() {
        coroutineScope.launch {
            val groupKey = groupKey
            // filterNotNull skips emissions before the map exists; map yields null when the key is
            // missing, and that null still reaches loadGroup.
            val groupFlow = application.groupManager.groups.filterNotNull()
                .map { groups -> groups[groupKey] }
            // distinctUntilChanged drops repeats of the same group. A group that disappears, for
            // example after removal, turns even a Loaded screen into Error; collectLatest stops
            // following the online status of the previous group.
            groupFlow.distinctUntilChanged().collectLatest { group ->
                loadGroup(group)
            }
        }
    }

    override fun mapEventToState(event: GroupProfileEvent): Flow<GroupProfileState> {
        return when (event) {
            is GroupProfileEvent.InviteMember -> flow {
                application.navigator.navigate(ScreenName.GroupAddMembers, groupKey)
            }
            is GroupProfileEvent.RemoveMember -> flow {
                // Ignored unless Loaded, the user is a member and no other operation is busy; busy
                // works as a lock, so only one member operation runs at a time.
                val state = currentState as? GroupProfileState.Loaded ?: return@flow
                val group = state.group
                group.members.find { it.userId == event.userId } ?: return@flow
                if (state.busy != null) return@flow
                emit(state.copy(busy = GroupProfileState.Busy.RemovingMember(event.userId)))
                // Launched apart from this flow so the busy state is emitted right away;
                // updateState reads the latest state instead of the captured one, so changes made
                // meanwhile are kept, and only a Loaded state loses its marker.
                coroutineScope.launch {
                    removeMember(state, event)
                    updateState { (it as? GroupProfileState.Loaded)?.copy(busy = null) ?: it }
                }
            }
            is GroupProfileEvent.ChangeMemberRole -> flow {
                val state = currentState as? GroupProfileState.Loaded ?: return@flow
                val group = state.group
                group.members.find { it.userId == event.userId } ?: return@flow
                if (state.busy != null) return@flow
                emit(state.copy(busy = GroupProfileState.Busy.ChangingMemberRole(event.userId)))
                coroutineScope.launch {
                    application.groupManager.changeMemberRole(groupKey, event.userId, event.memberRole)
                    updateState { (it as? GroupProfileState.Loaded)?.copy(busy = null) ?: it }
                }
            }
            is GroupProfileEvent.ResetInvitationLink -> flow {
                // Unlike the member operations there is no busy check, so a reset can overlap one,
                // and clearing busy afterwards ends whichever marker is set.
                val state = currentState as? GroupProfileState.Loaded ?: return@flow
                val group = state.group
                emit(state.copy(busy = GroupProfileState.Busy.ResettingInvitationLink))
                coroutineScope.launch {
                    ResetInvitationLink(application)(group).collect(ResetLinkCollector(this@GroupProfileBloc))
                    updateState { (it as? GroupProfileState.Loaded)?.copy(busy = null) ?: it }
                }
            }
            is GroupProfileEvent.GotoUserProfile -> flow {
                val state = currentState as? GroupProfileState.Loaded ?: return@flow
                when (event.userId) {
                    // The actor's own id opens ActorProfile with no arguments; any other id opens
                    // UserProfile with that id.
                    state.actor.userId -> application.navigator.navigate(ScreenName.ActorProfile)
                    else -> application.navigator.navigate(ScreenName.UserProfile, UserProfileArgs(event.userId))
                }
            }
            is GroupProfileEvent.PlayWith -> flow {
                application.navigator.navigate(ScreenName.GameStart, GameStartArgs.PlayWithUser(event.userId))
            }
            is GroupProfileEvent.GotoChat -> flow {
                val state = currentState as? GroupProfileState.Loaded ?: return@flow
                // A chat with the actor's own id is not opened.
                if (event.userId == state.actor.userId) return@flow
                application.navigator.navigate(ScreenName.UserProfileChat, event.userId)
            }
            is GroupProfileEvent.MuteGroup -> flow {
                val state = currentState as? GroupProfileState.Loaded ?: return@flow
                // The action runs in the background while the requested muting value is emitted at
                // once, so the state shows it before the action finishes.
                coroutineScope.launch { MuteGroupAction(event, this@GroupProfileBloc, state)(this) }
                emit(state.copy(muting = event.muting))
            }
            else -> emptyFlow()
        }
    }
}
