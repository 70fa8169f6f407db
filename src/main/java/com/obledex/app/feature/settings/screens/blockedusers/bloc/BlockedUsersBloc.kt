/*
 * Loads the members of the actor user's blacklist group, resolves them to users and lists them
 * newest first, then toggles each user's membership in that group when its item is clicked.
 * Loading starts as soon as the bloc is built: start() leads to onStart, which queues the Start
 * event, and that event runs load() and sets the Loaded state. A click first marks the item busy
 * in the current Loaded state, then adds or removes the member in a separate coroutine. The result
 * comes back as an update event that rewrites that item in whatever state is current at that
 * moment. The busy flag stops a second toggle of the same item while one is still in flight.
 */
package com.obledex.app.feature.settings.screens.blockedusers.bloc

import com.obledex.app.feature.settings.ui.blockedusers.bloc.BlockedUsersState
import com.obledex.app.feature.settings.ui.blockedusers.bloc.BlockedUsersEvent
import com.obledex.app.feature.settings.ui.blockedusers.bloc.BlockedUserItem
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
import com.obledex.app.core.logging.Logger
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch

class BlockedUsersBloc(
  private val actorManager: ActorManager,
  private val groupManager: GroupManager,
  private val userManager: UserManager,
  private val dialogManager: DialogManager,
) : AnyBloc<BlockedUsersState>(BlockedUsersState.Loading) {
  private val logger: Logger = EloLogger()

  init {
    start()
  }

  override fun onStart() {
    add(BlockedUsersEvent.Start)
  }

  override fun mapEventToState(event: Any): Flow<BlockedUsersState> = when (event) {
    is BlockedUsersEvent.Start -> flow<BlockedUsersState> { load() }
    is BlockedUsersEvent.ItemClicked -> flow {
      // A click is dropped when there is no actor user id, the state is not Loaded, the clicked
      // user is not in the list, or the item is already busy.
      val actorUserId = actorManager.userId ?: return@flow
      val currentLoaded = currentState as? BlockedUsersState.Loaded ?: return@flow
      val item = currentLoaded.userItems.find { it.user.userId == event.item.user.userId } ?: return@flow
      if (item.isBusy) return@flow

      // The busy flag is emitted before any group call, so the item shows as busy and further
      // clicks on it are ignored.
      emit(currentLoaded.copy(
        userItems = currentLoaded.userItems.let { items ->
          val index = items.indexOfFirst { i -> i.id == item.id }
          if (index >= 0) {
            items.toMutableList().also {
              it[index] = items[index].copy(
                isBusy = true,
              )
            }
          } else {
            items
          }
        }
      ))

      // The group change runs outside this flow, so its result is applied through an update event
      // to the latest state, not to the captured currentLoaded.
      coroutineScope.launch {
        try {
          // A missing blacklist group throws here and ends up in the catch block, which shows an
          // error dialog.
          val blockedGroup = requireNotNull(groupManager.getGroup(actorUserId, GroupType.Blacklist)) { "blacklist group not found" }
          val element = blockedGroup.members.find { it.userId == item.user.userId }

          // Stays null when the user is removed, so the item keeps its old timestamp.
          var newTimeStamp: Long? = null
          if (element != null) {
            // Blocked state was unclicked
            groupManager.removeMemberFromGroup(blockedGroup, item.user.userId)
          } else {
            // Block value was clicked
            groupManager.addMemberToGroup(
              blockedGroup,
              item.user.userId, MemberRole.Member,
            ).also { g ->
              newTimeStamp = g?.members?.find { it.userId == item.user.userId }?.entryDate?.time
            }
          }

          // The item is found again by id in the latest state; if it is gone, the list is left
          // unchanged. isBlocked becomes true only when the user was absent and has just been
          // added, and the timestamp then becomes the new entry date.
          val updateEvent = requireNotNull(
            mapUpdateStateEvent { state ->
              (state as? BlockedUsersState.Loaded)?.let { loaded ->
                loaded.copy(
                  userItems = loaded.userItems.let { items ->
                    val index = items.indexOfFirst { i -> i.id == item.id }
                    if (index >= 0) {
                      items.toMutableList().also {
                        it[index] = items[index].copy(
                          timestamp = newTimeStamp ?: item.timestamp,
                          isBlocked = element == null,
                          isBusy = false,
                        )
                      }
                    } else {
                      items
                    }
                  }
                )
              }
            }
          ) { "no update state event defined" }
          add(updateEvent)
        } catch (e: Throwable) {
          // On cancellation, no dialog is shown and the busy flag is not cleared.
          if (e is CancellationException) return@launch
          dialogManager.showError(e)

          // On failure, only the busy flag is reset, and the item's blocked state and timestamp
          // stay as they were.
          val updateEvent = requireNotNull(
            mapUpdateStateEvent { state ->
              (state as? BlockedUsersState.Loaded)?.let { loaded ->
                loaded.copy(
                  userItems = loaded.userItems.let { items ->
                    val index = items.indexOfFirst { i -> i.id == item.id }
                    if (index >= 0) {
                      items.toMutableList().also {
                        it[index] = items[index].copy(
                          isBusy = false,
                        )
                      }
                    } else {
                      items
                    }
                  }
                )
              }
            }
          ) { "no update state event defined" }
          add(updateEvent)
        }
      }
    }
    else -> emptyFlow()
  }

  private suspend fun load() {
    logger.debug { "load().1" }
    val currentActorUserId = actorManager.actorUser().userId
    logger.debug { "load().2" }
    val blockedGroup = groupManager.getGroup(currentActorUserId, GroupType.Blacklist)
    // A missing group gives an empty member list, which leads to a Loaded state with no items.
    val blockedGroupList = blockedGroup?.members.orEmpty()
    logger.debug { "load().3: $blockedGroupList" }
    val users = userManager.usersByUserId(blockedGroupList.map { it.userId })
    val newState = users
      // Current actor user is filtered out
      .filter { it.userId != currentActorUserId }
      .map { u ->
        val element = blockedGroupList.first { it.userId == u.userId }
        BlockedUserItem(
          user = u,
          timestamp = element.entryDate?.time ?: 0L,
        )
      }
      .sortedByDescending { it.timestamp }
    updateState {
      logger.debug { "load().3: $newState" }
      BlockedUsersState.Loaded(userItems = newState)
    }
  }
}
