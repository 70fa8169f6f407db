/*
 * Holds the app's notification blocs and builds each one when an instance is created, using
 * dependencies resolved through Koin. Every dependency is fetched with get in the property
 * initializers, so each type must already be defined in the Koin graph, or construction throws.
 */
package com.obledex.app.business.notifications

import com.obledex.app.billing.usecases.PoolMatchRewardUseCase
import com.obledex.app.business.notifications.friends.FriendsNotificationsBloc
import com.obledex.app.business.notifications.friendship.bloc.FriendshipManager
import com.obledex.app.business.notifications.poolmatch.PoolMatchNotificationsBloc
import com.obledex.app.core.Settings
import com.obledex.app.core.android.lifecycle.ApplicationLifecycle
import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.business.achievement.AchievementManager
import com.obledex.app.core.business.game.GameCardManager
import com.obledex.app.core.business.game.MatchManager
import com.obledex.app.core.business.game.PoolMatchManager
import com.obledex.app.core.business.group.GroupManager
import com.obledex.app.core.business.scoring.ScoringManager
import com.obledex.app.core.business.user.OnlineStatusManager
import com.obledex.app.core.business.user.UserManager
import com.obledex.app.core.components.navigator.EloNavigation
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class Notifications : KoinComponent  {
    /**
     * Arguments are passed by position, so their order must match the PoolMatchNotificationsBloc
     * constructor; only this bloc receives the PoolMatchRewardUseCase.
     */
    val poolMatch: PoolMatchNotificationsBloc = PoolMatchNotificationsBloc(
        get<PoolMatchManager>(),
        get<AchievementManager>(),
        get<GroupManager>(),
        get<MatchManager>(),
        get<ScoringManager>(),
        get<EloNavigation>(),
        get<Settings>(),
        get<PoolMatchRewardUseCase>()
    )
    /**
     * These arguments are also passed by position. This bloc shares several manager types with
     * poolMatch and adds ActorManager, OnlineStatusManager, UserManager, GameCardManager and
     * ApplicationLifecycle.
     */
    val friends: FriendsNotificationsBloc = FriendsNotificationsBloc(
        get<ActorManager>(),
        get<OnlineStatusManager>(),
        get<UserManager>(),
        get<GroupManager>(),
        get<AchievementManager>(),
        get<MatchManager>(),
        get<GameCardManager>(),
        get<Settings>(),
        get<EloNavigation>(),
        get<ApplicationLifecycle>()
    )

    /**
     * FriendshipManager is created directly with no arguments instead of being resolved through
     * Koin.
     */
    val friendship: FriendshipManager = FriendshipManager()
}
