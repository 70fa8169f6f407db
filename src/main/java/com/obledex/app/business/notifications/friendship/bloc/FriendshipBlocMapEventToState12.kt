/*
 * Handles an accepted invitation. For non-developer users, it first adds the InvitationBonus lane
 * to the actor's unlocked lanes. It then leaves the current destination and opens game start to
 * pick a favourite game as a temporary bookmark.
 */
package com.obledex.app.business.notifications.friendship.bloc

import com.obledex.app.core.business.user.GameBookmarkType
import com.obledex.app.core.business.user.UnlockedLane
import com.obledex.app.core.application.updateSetting
import com.obledex.app.core.application.UserSettingsAction
import com.obledex.app.core.components.navigator.GameStartArgs
import com.obledex.app.core.components.screen.ScreenName
import kotlinx.coroutines.CoroutineScope

class FriendshipBlocMapEventToState12(
    val bloc: FriendshipBloc,
    val currentState: FriendshipState,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // The cast throws ClassCastException unless the state is InvitationAccepted.
        val acceptedState = currentState as FriendshipState.InvitationAccepted
        if (!bloc.args.isDeveloper) {
            val actor = acceptedState.actor
            val applicationSettings = actor.settings
            bloc.application.actorManager.updateSetting(
                UserSettingsAction.UpdateUnlockedLanes(
                    unlockedLanes = (applicationSettings?.unlockedLanes
                        ?: emptySet()) + UnlockedLane.InvitationBonus,
                )
            )
        }
        bloc.navigation.goBack(bloc.destination)
        // The index is read from the state's actor, not from the updated settings. Three bookmarks
        // give index 3, and null bookmarks give 0.
        bloc.navigation.navigate(
            screenName = ScreenName.GameStart,
            args = GameStartArgs.SelectFavoriteGame(
                index = acceptedState.actor.gameBookmarks?.size ?: 0,
                type = GameBookmarkType.Temporary,
            )
        )
    }
}
