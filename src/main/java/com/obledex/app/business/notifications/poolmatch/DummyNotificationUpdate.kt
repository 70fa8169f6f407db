/*
 * Builds one fixed test notification and places it in the pool-match notification state, packaged
 * as a suspending function from state to state. The notification gets ids from
 * IdUtils.generateId(), the current time from Date() and the package's version. It also gets two
 * players and a reward of 10 Jewel.
 */
package com.obledex.app.business.notifications.poolmatch

import com.obledex.app.billing.domain.models.Asset
import com.obledex.app.billing.domain.models.PoolMatchReward
import com.obledex.app.core.business.achievement.model.Title
import com.obledex.app.core.business.game.RemoteMatchApi
import com.obledex.app.core.business.game.model.PlayerType
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.user.User
import com.obledex.app.core.utils.IdUtils
import java.util.Date

/**
 * The package, user id, user and title are captured once, and every invoke reuses them.
 */
internal class DummyNotificationUpdate(
    private val gamePackage: GamePackage,
    private val userId: String,
    private val user: User,
    private val title: Title
) : suspend (PoolMatchNotificationsState) -> PoolMatchNotificationsState {
    override suspend fun invoke(state: PoolMatchNotificationsState): PoolMatchNotificationsState {
        // The notification is passed as copy's first positional argument, so only the state's
        // first property is replaced and the rest are kept.
        return state.copy(
            PoolMatchNotification(
                IdUtils.generateId(),
                1,
                "dummy",
                gamePackage.version,
                Date(),
                listOf(
                    RemoteMatchApi.CreateMatchPlayer(PlayerType.User, userId),
                    RemoteMatchApi.CreateMatchPlayer(PlayerType.Random)
                ),
                IdUtils.generateId(),
                gamePackage,
                user,
                title,
                null,
                null,
                PoolMatchReward(
                    10,
                    Asset.Jewel
                )
            )
        )
    }
}
