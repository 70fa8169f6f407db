/*
 * Defines the contract that suspends while computing a nullable AssetReward for the acting user
 * and a match input.
 */
package com.obledex.app.feature.poolmatches.domain.usecases

import com.obledex.app.billing.domain.models.AssetReward
import com.obledex.app.core.business.game.model.MatchInput
import com.obledex.app.core.business.user.User

interface PoolMatchRewardUseCase {
    suspend operator fun invoke(actorUser: User, match: MatchInput): AssetReward?
}
