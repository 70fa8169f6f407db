/*
 * Claims the daily streak reward from the remote source, logs the returned user's streak, then
 * maps that updated user into a DailyJewelsStreak through GetDailyJewelsStreakUseCase.
 */
package com.obledex.app.feature.dailystreak.domain.usecase

import com.obledex.app.core.logging.EloLogger
import com.obledex.app.feature.dailystreak.data.datasource.RemoteDailyStreakDataSource
import com.obledex.app.feature.dailystreak.domain.model.DailyJewelsStreak

class StartNewDailyJewelsStreakUseCase(
    private val remoteDailyStreakDataSource: RemoteDailyStreakDataSource,
    private val getDailyJewelsStreakUseCase: GetDailyJewelsStreakUseCase
) {

    private val logger = EloLogger()

    suspend operator fun invoke(): DailyJewelsStreak {
        val updatedUser = remoteDailyStreakDataSource.claimDailyStreakReward()
        logger.debug { "new daily streak: ${updatedUser.dailyStreak}" }
        // The mapping runs only after the claim returns, so the streak reflects the claimed state.
        return getDailyJewelsStreakUseCase(updatedUser)
    }
}
