/*
 * Adds the invitation bonus lane to the accepted actor's unlocked lanes and stores them through
 * the actor manager. It then closes this screen and opens game start, so the actor can pick a
 * temporary favorite game.
 */
package com.obledex.app.feature.inappnotifications.ui.friendship.bloc

import com.obledex.app.core.application.UserSettingsAction
import com.obledex.app.core.application.updateSetting
import com.obledex.app.core.business.user.GameBookmarkType
import com.obledex.app.core.business.user.UnlockedLane
import com.obledex.app.core.components.navigator.GameStartArgs
import com.obledex.app.core.components.screen.ScreenName

internal suspend fun FriendshipViewModel.grantInvitationBonusAndOpenGameStart( currentState: FriendshipState ) {
    // Throws ClassCastException unless the state is InvitationAccepted.
    val actor =
        (currentState as FriendshipState.InvitationAccepted).actor

    // Missing settings count as no unlocked lanes. Because this is a set, a bonus lane that is
    // already unlocked is not added twice.
    val lanes = (
        actor.settings?.unlockedLanes ?: setOf()
    ).plus(UnlockedLane.InvitationBonus)

    application.actorManager.updateSetting(
        UserSettingsAction
            .UpdateUnlockedLanes(lanes)
    )

    navigation.goBack(destination)

    // index is the existing bookmark count: 3 bookmarks give 3, none give 0.
    navigation.navigate(
        ScreenName.GameStart,
        GameStartArgs.SelectFavoriteGame(
            index = (
                actor .gameBookmarks?.count() ?: 0
            ), type = GameBookmarkType.Temporary
        )
    )
}
