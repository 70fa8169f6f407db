/*
 * Handles a tap on an online-friend notification by opening that friend's match game card on the
 * card stack screen.
 */
package com.obledex.app.business.notifications.friends

import com.obledex.app.core.business.game.MatchContext
import com.obledex.app.core.business.game.model.key
import com.obledex.app.core.components.screen.ScreenName

internal suspend fun FriendsNotificationsBloc.onUserIsOnlineClicked(model: FriendsNotification.UserIsOnline) {
    // If no match loads, the handler returns before any navigation.
    val context = matchManager.loadMatch(model.match.key)
        ?: return
    navigation.goBackToRoot()
    // Waits until the root is reached before showing the game.
    navigation.awaitRoot()
    gameCardManager.showGame(context as MatchContext, true)
    navigation.navigate(ScreenName.CardStack)
}
