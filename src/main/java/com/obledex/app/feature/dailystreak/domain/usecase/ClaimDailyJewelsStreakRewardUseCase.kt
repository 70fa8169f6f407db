/*
 * Claims the daily streak reward by passing the call straight to the remote data source, with no
 * local checks or result.
 */
package com.obledex.app.feature.dailystreak.domain.usecase

import com.obledex.app.feature.dailystreak.data.datasource.RemoteDailyStreakDataSource

class ClaimDailyJewelsStreakRewardUseCase(
    private val remoteDailyStreakDataSource: RemoteDailyStreakDataSource,
) {

    suspend operator fun invoke() {
        remoteDailyStreakDataSource.claimDailyStreakReward()
    }

}
