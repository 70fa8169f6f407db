/*
 * Contract for computing a user's pool-match reward, or null when none applies.
 */
package com.obledex.app.billing.usecases

import com.obledex.app.billing.domain.models.PoolMatchReward
import com.obledex.app.core.business.user.User

interface PoolMatchRewardUseCase {

    suspend operator fun invoke(actorUser: User): PoolMatchReward?
}
