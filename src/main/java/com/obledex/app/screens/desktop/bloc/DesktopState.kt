/*
 * Holds the desktop screen's state as one immutable value that also implements the navigator
 * state, so screen and navigation data travel together.
 */
package com.obledex.app.screens.desktop.bloc

import com.obledex.app.core.business.friends.FriendsNotifications
import com.obledex.app.core.business.user.User
import com.obledex.app.core.components.navigator.AbstractScreen
import com.obledex.app.core.components.navigator.NavigatorState
import com.obledex.app.feature.groups.usecases.GroupsNotifications
import com.obledex.app.feature.tournament.domain.models.TournamentNotification
import com.obledex.app.screens.main.NavigationItem

/**
 * Every parameter has a default, so DesktopState() gives the starting state: Games selected, no
 * user, zero counters, false flags and no current screen.
 */
data class DesktopState(
    val isPremium: Boolean = false,
    val actorUser: User? = null,
    val navigationItem: NavigationItem = NavigationItem.Games,
    val gamesNotification: Boolean = false,
    val friendsNotification: FriendsNotifications = FriendsNotifications(0, 0),
    val groupsNotification: GroupsNotifications = GroupsNotifications(0, 0, 0),
    val actorNotification: Boolean = false,
    val tournamentsNotification: TournamentNotification = TournamentNotification.None,
    override val currentScreen: AbstractScreen? = null
) : NavigatorState {
    /**
     * It is declared in the body, so copy and equals ignore it, and it is always empty.
     */
    override val backstack: List<AbstractScreen> = emptyList()
}
