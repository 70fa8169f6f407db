/*
 * Loads the members of the actor's blacklist group, resolves them to users and shows them newest
 * first, then toggles one user's block when it is clicked. start() is called during construction,
 * and onStart queues Start, whose flow reads the group and users and sets Loaded. ItemClicked
 * first emits the item marked busy. It then launches a background job that removes the user from
 * the group if present, or adds them otherwise. That job queues an update event that clears busy
 * and records the timestamp and unblocked flag. On failure an error dialog is shown and only the
 * busy flag is cleared.
 */
package com.obledex.app.feature.settings.ui.blockedusers.bloc

import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.application.actorUser
import com.obledex.app.core.bloc.AnyBloc
import com.obledex.app.core.business.group.GroupManager
import com.obledex.app.core.business.group.GroupType
import com.obledex.app.core.business.group.MemberRole
import com.obledex.app.core.business.group.addMemberToGroup
import com.obledex.app.core.business.user.UserManager
import com.obledex.app.core.components.dialog.DialogManager
import com.obledex.app.core.components.dialog.showError
import com.obledex.app.core.logging.EloLogger
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch

// Replaces the first item matching isItem with the callback's result, if it is a T and the result is non-null.
inline fun <reified T : M, M> List<M>.updateItemOf(
    isItem: (M) -> Boolean,
    callback: (T) -> M?
): List<M> {
    val index = indexOfFirst(isItem)

    if (index >= 0) {
        (this[index] as? T)?.let {
            callback(it)?.let {
                val mutableMarkers = toMutableList()
                mutableMarkers[index] = it
                return mutableMarkers
            }
        }
    }
    return this
}

class BlockedUsersBloc(
    private val actorManager: ActorManager,
    private val groupManager: GroupManager,
    private val userManager: UserManager,
    private val dialogManager: DialogManager
) : AnyBloc<BlockedUsersState>(BlockedUsersState.Loading) {

    private val logger = EloLogger()

    init {
        start()
    }

    override fun onStart() {
        add(BlockedUsersEvent.Start)
    }

    override fun mapEventToState(event: Any): Flow<BlockedUsersState> =
        when (event) {
            is BlockedUsersEvent.Start -> flow {
                logger.debug { "load().1" }
                val actorUserId = actorManager.actorUser().userId
                logger.debug { "load().2" }
                val group = groupManager.getGroup(actorUserId, GroupType.Blacklist)
                // A missing group gives an empty member list, so the result is Loaded with no
                // items rather than a failure.
                val blacklistList = group?.members ?: emptyList()
                logger.debug { "load().3: $blacklistList" }
                // The actor's own id is dropped even if it appears in their own blacklist.
                val blacklistUsers = userManager.usersByUserId(blacklistList.map { it.userId })
                    .filter{ user -> user.userId != actorUserId}
                val userItems = blacklistUsers.map { user ->
                    val member = blacklistList.first { it.userId == user.userId }
                    BlockedUserItem(user, member.entryDate?.time ?: 0L)
                }.sortedByDescending{ it.timestamp }
                updateState {
                    logger.debug { "load().3: $userItems" }
                    BlockedUsersState.Loaded(userItems)
                }
            }

            is BlockedUsersEvent.ItemClicked -> flow {
                // A click is ignored when there is no actor id, the state is not Loaded, the item
                // is no longer listed, or it is already busy. The busy check stops a second click
                // from starting a second toggle while one is running.
                val actorUserId = actorManager.userId ?: return@flow
                val state = currentState as? BlockedUsersState.Loaded ?: return@flow
                val item = state.userItems.find { it.user.userId == event.item.user.userId } ?: return@flow
                if (item.isBusy) return@flow

                // The busy flag is set on a copied list and emitted at once, so the screen
                // reflects the click before the group update finishes.
                val userItems = state.userItems.toMutableList()
                var index = userItems.indexOfFirst { it.id == item.id }
                if (index >= 0) {
                    userItems[index] = userItems[index].copy(isBusy = true)
                }
                emit(state.copy(userItems = userItems))

                val blockedUserId = item.user.userId

                // Update in background
                coroutineScope.launch {
                    try {
                        val group = requireNotNull(groupManager.getGroup(actorUserId, GroupType.Blacklist)) { "blacklist group not found" }
                        val member = group.members?.find { it.userId == blockedUserId }
                        // Membership is read from the freshly fetched group, not from the item's
                        // isUnblocked flag. A user found there is removed (unblocked), and one
                        // absent is added back (blocked again); entryDate is null after a removal.
                        val entryDate = if (member != null) {
                            groupManager.removeMemberFromGroup(group, blockedUserId)
                            null
                        } else {
                            // The entry date of the new blacklist entry is taken from the updated group
                            groupManager.addMemberToGroup(group, blockedUserId, MemberRole.Member)
                                ?.members?.find { it.userId == blockedUserId }?.entryDate
                        }

                        // The update is applied to whatever state is current at that moment, not
                        // the snapshot from the click, so changes made in the meantime are kept.
                        // The lambda returns null once the state is no longer Loaded.
                        val updateEvent = mapUpdateStateEvent { current ->
                            val loaded = current as? BlockedUsersState.Loaded ?: return@mapUpdateStateEvent null
                            val items = loaded.userItems.toMutableList()
                            val idx = items.indexOfFirst { it.id == item.id }
                            if (idx >= 0) {
                                // A removed user keeps their old timestamp, while a re-added one
                                // takes the new entryDate: an old 1000 with a new date of 9000
                                // gives 9000, and a missing new date falls back to 1000.
                                items[idx] = items[idx].copy(
                                    timestamp = entryDate?.time ?: item.timestamp,
                                    isBusy = false,
                                    isUnblocked = member != null
                                )
                            }
                            loaded.copy(userItems = items)
                        }
                        // A null event throws here and goes to the catch below, like a failed
                        // group update.
                        requireNotNull(updateEvent) { "no update state event defined" }
                        add(updateEvent)
                    } catch (e: Throwable) {
                        // Coroutine cancellation is not reported as an error; the job just stops.
                        if (e is CancellationException) return@launch
                        dialogManager.showError(e)
                        // Only isBusy is cleared, so timestamp and isUnblocked keep their values
                        // from before the click and the user can click again.
                        val updateEvent = mapUpdateStateEvent { current ->
                            val loaded = current as? BlockedUsersState.Loaded ?: return@mapUpdateStateEvent null
                            val items = loaded.userItems.toMutableList()
                            val idx = items.indexOfFirst { it.id == item.id }
                            if (idx >= 0) items[idx] = items[idx].copy(isBusy = false)
                            loaded.copy(userItems = items)
                        }
                        requireNotNull(updateEvent) { "no update state event defined" }
                        add(updateEvent)
                    }
                }
            }

            else -> emptyFlow()
        }
}
