/*
 * Opens the pool match reward screen for the acting user, using fixed arguments.
 */
package com.obledex.app.application

import com.obledex.app.billing.domain.models.AssetActionId
import com.obledex.app.core.application.actorUser
import com.obledex.app.core.components.navigator.PoolMatchRewardArgs
import com.obledex.app.core.components.screen.ScreenName

internal class OpenPoolMatchReward(private val settings: EloDeveloperSettings) {
    suspend fun run() {
        // The arguments are positional: the acting user's id, the string "tictactoe" and the
        // JewelsPool asset-action id, so their order must match PoolMatchRewardArgs.
        settings.navigator.navigate(
            screenName = ScreenName.PoolMatchReward,
            args = PoolMatchRewardArgs(
                settings.actorManager.actorUser().userId,
                "tictactoe",
                AssetActionId.JewelsPool.id,
            )
        )
    }
}
