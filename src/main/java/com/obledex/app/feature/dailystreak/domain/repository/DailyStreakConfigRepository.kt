/*
 * Supplies the daily streak config for a given config id through a suspending lookup.
 */
package com.obledex.app.feature.dailystreak.domain.repository

import com.obledex.app.feature.dailystreak.domain.model.DailyStreakConfig

interface DailyStreakConfigRepository {

    suspend fun getConfig(configId: String): DailyStreakConfig

}
