/*
 * Runs a friend-search screen. Each typed term starts a debounced background search that finds
 * matching users, loads their info for the acting user and publishes them as UserItems in State.
 * An Invite event creates an invitation link and, if one comes back, opens the share screen.
 * reduce returns state at once, while coroutines launched from it push later changes through
 * updateState.
 */
package com.obledex.app.feature.friends.ui.search

import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.application.actorUser
import com.obledex.app.core.business.friends.LoadUserInfosUseCase
import com.obledex.app.core.business.invitation.Invitation
import com.obledex.app.core.business.user.SearchUsersUseCase
import com.obledex.app.core.business.user.User
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.ShareInvitationLinkArgs
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.components.screen.ScreenViewModel
import com.obledex.app.core.statereducer.AbstractStateReducerFlowViewModel
import com.obledex.app.feature.friends.domain.UserItem
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class FriendsSearchViewModel(
  private val searchUsers: SearchUsersUseCase,
  private val actorManager: ActorManager,
  private val loadUserInfos: LoadUserInfosUseCase,
  private val invitation: Invitation,
  private val navigator: EloNavigation
) : AbstractStateReducerFlowViewModel<FriendsSearchViewModel.State, FriendsSearchViewModel.Event>(
  State()
), ScreenViewModel {

  /**
   * A null results means no search is shown, while an empty list means a search finished with no
   * matches.
   */
  data class State(
    val actorUser: User? = null,
    val searchTerm: String = "",
    val isSearching: Boolean = false,
    val results: List<UserItem>? = null
  )

  sealed class Event {
    data class SearchTextChanged(val searchTerm: String) : Event()

    object Invite : Event()
  }

  /**
   * The acting user is fetched asynchronously, so State starts with actorUser null.
   */
  init {
    coroutineScope.launch {
      val actorUser = actorManager.actorUser()
      updateState { it.copy(actorUser = actorUser) }
    }
  }

  /**
   * Only reduce reassigns this, cancelling the old job first, so only the latest term can publish
   * results.
   */
  private var searchJob: Job? = null

  override fun reduce(state: State, event: Event): State {
    when (event) {
      is Event.SearchTextChanged -> {
        // Cancelling before the blank check means clearing the field also stops a pending search
        // from later overwriting results = null.
        searchJob?.cancel()
        if (event.searchTerm.isBlank()) {
          return state.copy(isSearching = false, results = null)
        } else {
          searchJob = coroutineScope.launch {
            // Debounce typing; a newer search term cancels this job
            delay(250.toDuration(DurationUnit.MILLISECONDS))
            // isSearching is set only after the delay, so typing "ab" then "abc" 100 ms later
            // cancels the first job without any spinner.
            updateState { it.copy(isSearching = true) }
            val actorUser = actorManager.actorUser()
            val searchResults =
              searchUsers.invoke(actorUserId = actorUser.userId, searchTerm = event.searchTerm)
            val userInfos = loadUserInfos(actorUserId = actorUser.userId, users = searchResults)
            val userItems = searchResults.map { user ->
              UserItem(
                user = user,
                info = userInfos.info(user.userId)
              )
            }
            // searchTerm is stored together with its results, so the two always match.
            updateState { it.copy(searchTerm = event.searchTerm, isSearching = false, results = userItems) }
          }
          return state
        }
      }

      is Event.Invite -> {
        coroutineScope.launch {
          val invitationLink = invitation.createInvitationLink()
          // A null link does nothing and sets no error state.
          if (invitationLink != null) {
            navigator.navigate(ScreenName.ShareInvitationLink, ShareInvitationLinkArgs(invitationLink))
          }
        }
        return state
      }
    }
  }

}
