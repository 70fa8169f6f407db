/*
 * A closed set of screen states: stateless Loading and Error objects, and RewardEarned, which
 * carries its data.
 */
package com.obledex.app.ui.games

import com.obledex.app.billing.domain.models.Asset
import com.obledex.app.billing.domain.models.AssetActionId
import com.obledex.app.core.business.user.User

sealed class PoolMatchRewardState {
    object Loading : PoolMatchRewardState()

    object Error : PoolMatchRewardState()

    data class RewardEarned(
        val user: User,
        val gameId: String,
        val actionId: AssetActionId,
        val count: Int,
        val asset: Asset,
        val collectingReward: Boolean = false
    ) : PoolMatchRewardState()
}
