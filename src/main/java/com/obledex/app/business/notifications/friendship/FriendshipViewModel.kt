package com.obledex.app.business.notifications.friendship

import com.obledex.app.business.notifications.friendship.bloc.FriendshipBloc
import com.obledex.app.business.notifications.friendship.bloc.FriendshipEvent
import com.obledex.app.business.notifications.friendship.bloc.FriendshipState
import com.obledex.app.core.bloc.Bloc
import com.obledex.app.core.bloc.BlocViewModel
import com.obledex.app.core.components.navigator.NavigationDestination
import com.obledex.app.core.components.screen.ScreenViewModel

/**
 * View model whose bloc is a FriendshipBloc built once, at construction, from the given navigation
 * destination.
 */
class FriendshipViewModel(
  destination: NavigationDestination,
) : ScreenViewModel, BlocViewModel<FriendshipState, Any> {

  /**
   * The event type is Any, so callers of this property can add events other than FriendshipEvent.
   */
  override val bloc: Bloc<FriendshipState, Any> =
    FriendshipBloc(destination)

  override fun handleBack(): Boolean {
// The bloc decides what a back press does, through the HandleBack event.
bloc.add(FriendshipEvent.HandleBack)
    // True is returned whatever the bloc does with the event.
    return true
  }
}
