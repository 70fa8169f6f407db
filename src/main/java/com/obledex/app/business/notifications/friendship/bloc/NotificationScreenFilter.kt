/*
 * Decides whether a notification may appear over the active screen, testing the navigation host
 * before the screen name.
 */
package com.obledex.app.business.notifications.friendship.bloc

import com.obledex.app.core.components.navigator.NavigationHost
import com.obledex.app.core.components.navigator.Screen
import com.obledex.app.core.components.screen.ScreenName

// Notifications are only shown on these screens and never over a dialog.
internal object NotificationScreenFilter : (Screen) -> Boolean {
    override fun invoke(activeScreen: Screen): Boolean {
        // Checked first, so even a listed screen such as Games gives false when it is hosted as a
        // dialog.
        if (activeScreen.host == NavigationHost.Dialog) return false

        // Seven names give true; Loading and any name not listed here give false.
        return when (activeScreen.name) {
            is ScreenName.Loading -> false
            is ScreenName.Games -> true
            is ScreenName.Groups -> true
            is ScreenName.ActorProfile -> true
            is ScreenName.Friends -> true
            is ScreenName.CardStack -> true
            is ScreenName.UserProfileChat -> true
            is ScreenName.GroupChat -> true
            else -> false
        }
    }
}
