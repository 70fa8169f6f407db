/*
 * Runs the screen for inviting users into an existing group. On start it loads the group named by
 * the navigation args, collects the members of the actor's friend, recent-opponent and private
 * groups, resolves their user infos and publishes a Loaded state with the users bucketed by group
 * type. Later events pass through mapEventToState: search text starts a delayed remote search, a
 * click toggles selection, and invite adds the selected ids as invitees. Work that finishes in a
 * background coroutine sends an UpdateState event back through add rather than emitting, and every
 * handler ignores events unless the state is Loaded.
 */
package com.obledex.app.feature.groups.ui.addmembers.bloc

import com.obledex.app.core.application.EloApplication
import com.obledex.app.core.application.ConfigManager
import com.obledex.app.core.application.actorUser
import com.obledex.app.core.bloc.Bloc
import com.obledex.app.core.business.friends.LoadUserInfosUseCase
import com.obledex.app.core.business.group.AddMember
import com.obledex.app.core.business.group.Group
import com.obledex.app.core.business.group.GroupType
import com.obledex.app.core.business.group.MemberRole
import com.obledex.app.core.business.group.blacklist
import com.obledex.app.core.business.user.SearchUsersUseCase
import com.obledex.app.core.components.dialog.showError
import com.obledex.app.core.components.navigator.NavigationDestination
import com.obledex.app.core.components.screen.ScreenViewModel
import com.obledex.app.core.utils.AutoCancelJobDelegate
import com.obledex.app.core.utils.toMap
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import kotlin.time.Duration.Companion.milliseconds

class GroupAddMembersBloc(
    private val destination: NavigationDestination,
    private val application: EloApplication,
    private val configManager: ConfigManager,
    private val loadUserInfos: LoadUserInfosUseCase,
    private val searchUsers: SearchUsersUseCase,
) : Bloc<GroupAddMembersState, GroupAddMembersEvent>(initialState = GroupAddMembersState.Loading),
    ScreenViewModel {

    /**
     * Resolved while the bloc is built, so a destination whose args are null or not a Group.Key
     * throws IllegalArgumentException before any loading starts.
     */
    private val groupKey: Group.Key = run {
        val args = requireNotNull(destination.args) { "no args provided" }
        requireNotNull(args as? Group.Key) { "unable to cast args to ${Group.Key::class.java.simpleName}" }
    }

    private var searchJob: Job? by AutoCancelJobDelegate()

    /**
     * Initializers run in declaration order, so groupKey and searchJob are already set when
     * start() runs.
     */
    init {
        start()
    }

    /**
     * Wraps a state transform in an event; search and the invite request use it to change state
     * from coroutines that outlive the flow that launched them.
     */
    override fun mapUpdateStateEvent(callback: suspend (GroupAddMembersState) -> GroupAddMembersState?): GroupAddMembersEvent =
        GroupAddMembersEvent.UpdateState(callback)

    override fun onStart() {
        coroutineScope.launch {
            val actor = application.actorManager.actorUser()
            // If the group cannot be found, loading stops with the Error state and no members are
            // fetched.
            val group = application.groupManager.getGroup(groupId = groupKey.id, groupType = groupKey.type)
                ?: return@launch updateState { GroupAddMembersState.Error }

            // Despite the name this is a set: it collects every member id from the groups below
            // through onEach, so a user in several groups is requested only once.
            val usersIdsMap = mutableSetOf<String>()
            // Members of the actor's own friend / recent opponent groups and of all private groups, keyed by user id
            val currentGroupItemsMap = application.groupManager.listGroups()
                .filter { it.groupId == actor.userId && it.type in listOf(GroupType.RecentOpponent, GroupType.Friend) || it.type == GroupType.Private }
                .groupBy { it.type }
                .mapValues { (_, groups) -> groups.flatMap { it.members } }
                .mapValues { (_, usersGroups) ->
                    usersGroups
                        .onEach { usersIdsMap.add(it.userId) }
                        .toMap { it.userId }
                }

            val userInfos = loadUserInfos(actorUserId = actor.userId, userIds = usersIdsMap)
            // Pending friend invitees are listed with the recent opponents
            val usersGroupsMap = userInfos.users.values
                .filter { it.userId != actor.userId }
                .groupBy {
                    val inviteeMember = currentGroupItemsMap[GroupType.Friend]?.get(it.userId)
                    // Order decides the bucket. An invitee in the friend group goes to
                    // RecentOpponent, then Friend, RecentOpponent and Private are tried in turn,
                    // and any other user falls back to RecentOpponent; a user who is both a
                    // regular friend and a private-group member lands in Friend.
                    when {
                        inviteeMember?.role == MemberRole.Invitee -> GroupType.RecentOpponent
                        currentGroupItemsMap[GroupType.Friend]?.containsKey(it.userId) == true -> GroupType.Friend
                        currentGroupItemsMap[GroupType.RecentOpponent]?.containsKey(it.userId) == true -> GroupType.RecentOpponent
                        currentGroupItemsMap[GroupType.Private]?.containsKey(it.userId) == true -> GroupType.Private
                        else -> GroupType.RecentOpponent
                    }
                }.mapValues { (_, users) -> users.sortedBy { it.username } }

            // groupBy puts each user under one key, so this user id to bucket map has no duplicate
            // keys; UserClicked uses it to tell whether a selected user is already shown in a
            // group list.
            val usersInVisibleGroupMap = usersGroupsMap.flatMap { it.value.map { user -> user.userId to it.key } }.toMap()
            // Falls back to 50 when limits or its groupPrivate value is null.
            val maxAllowedUsers = configManager.appConfiguration.limits?.groupPrivate ?: 50
            // Each user is looked up again by id, and mapNotNull drops those for which the lookup
            // returns null.
            val items = usersGroupsMap.mapValues {
                it.value.mapNotNull { user -> userInfos[user.userId] }
            }
            // includeInverse = true is passed, so the blacklist request covers the inverse
            // direction as well as the actor's own entries.
            val blacklist = application.groupManager.blacklist(actorUserId = actor.userId, includeInverse = true)

            updateState {
                GroupAddMembersState.Loaded(
                    actor = actor,
                    group = group,
                    memberLimit = maxAllowedUsers,
                    users = items,
                    inverseUsers = usersInVisibleGroupMap,
                    blacklist = blacklist,
                )
            }
        }
    }

    override fun onError(error: Throwable) {
        application.dialogManager.showError(error)
    }

    override fun mapEventToState(event: GroupAddMembersEvent): Flow<GroupAddMembersState> = when (event) {
        is GroupAddMembersEvent.SearchTextChanged -> flow {
            val state = currentState as? GroupAddMembersState.Loaded
                ?: return@flow

            // Empty or whitespace-only text ends the search: searchJob is cleared and
            // filteredUsers = null brings back the grouped lists.
            if (event.searchText.isBlank()) {
                searchJob = null
                emit(
                    state.copy(
                        filteredUsers = null,
                        isSearching = false,
                    )
                )
            } else {
                // isSearching is emitted first; the results arrive later through an UpdateState
                // event from the launched job, and each new text replaces searchJob.
                emit(
                    state.copy(
                        isSearching = true,
                    )
                )
                searchJob = coroutineScope.launch {
                    search(
                        actorUserId = state.actor.userId,
                        event = event,
                    )
                }
            }
        }
        is GroupAddMembersEvent.UserClicked -> flow {
            val state = currentState as? GroupAddMembersState.Loaded
                ?: return@flow

            val userId = event.user.userId

            // Clicking a selected user deselects it; clicking any other user selects it.
            val selected = if (userId in state.selected) {
                state.selected - userId
            } else {
                state.selected + userId
            }

            // Selected users found through search are kept visible unless already listed in a group
            val public = if (userId in selected) {
                if (userId in state.inverseUsers) {
                    state.public
                } else {
                    state.public + event.user
                }
            } else {
                state.public.filterNot { it.userId == userId }
            }

            // Any click leaves search mode by clearing filteredUsers and isSearching.
            emit(
                state.copy(
                    filteredUsers = null,
                    selected = selected,
                    isSearching = false,
                    public = public,
                )
            )
        }
        is GroupAddMembersEvent.InviteUsers -> flow {
            val state = currentState as? GroupAddMembersState.Loaded
                ?: return@flow

            // Nothing is sent with an empty selection or while a request is already running, which
            // blocks duplicate invites from repeated taps.
            if (state.selected.isEmpty() || state.isInviting) {
                return@flow
            }

            emit(state.copy(isInviting = true))
            // The request runs outside the flow, so isInviting is shown at once. Success navigates
            // back, failure shows an error dialog, and in both cases finally resets isInviting.
            coroutineScope.launch {
                try {
                    application.groupManager.addMembersToGroup(
                        group = state.group,
                        members = state.selected.map { AddMember(userId = it, role = MemberRole.Invitee) }
                    )
                    // Runs only if addMembersToGroup returns without throwing.
                    application.navigator.goBack(destination)
                } catch (e: Throwable) {
                    application.dialogManager.showError(e)
                } finally {
                    // Only a loaded state is updated
                    val updateEvent = requireNotNull(
                        mapUpdateStateEvent { (it as? GroupAddMembersState.Loaded)?.copy(isInviting = false) }
                    ) { "no update state event defined" }
                    add(updateEvent)
                }
            }
        }
        else -> emptyFlow()
    }

    private suspend fun search(actorUserId: String, event: GroupAddMembersEvent.SearchTextChanged) {
        // delay is a suspension point, so a job cancelled within these 300 ms stops here without
        // calling searchUsers.
        delay(300.milliseconds)
        val users = searchUsers(
            actorUserId = actorUserId,
            searchTerm = event.searchText,
        )
        // Infos are fetched only for the found ids; mapNotNull below keeps the search order and
        // drops users whose info lookup returns null.
        val userInfos = loadUserInfos(actorUserId = actorUserId, userIds = users.mapTo(mutableSetOf()) { it.userId })
        // Only a loaded state is updated
        val updateEvent = requireNotNull(
            mapUpdateStateEvent {
                (it as? GroupAddMembersState.Loaded)?.copy(
                    isSearching = false,
                    filteredUsers = users.mapNotNull { user -> userInfos[user.userId] },
                )
            }
        ) { "no update state event defined" }
        // If the state is no longer Loaded when the event is handled, the transform returns null
        // for it.
        add(updateEvent)
    }
}
