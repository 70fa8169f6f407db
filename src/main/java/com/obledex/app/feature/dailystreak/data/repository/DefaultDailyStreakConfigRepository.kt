/*
 * Provides daily streak configs by id through a Store5 store whose fetcher asks the remote data
 * source and maps its response into the domain DailyStreakConfig. getConfig delegates to the
 * store's get, so every lookup passes through that fetcher pipeline.
 */
package com.obledex.app.feature.dailystreak.data.repository

import com.obledex.app.feature.dailystreak.data.datasource.RemoteDailyStreakDataSource
import com.obledex.app.feature.dailystreak.domain.model.DailyStreakConfig
import com.obledex.app.feature.dailystreak.domain.repository.DailyStreakConfigRepository
import org.mobilenativefoundation.store.store5.Fetcher
import org.mobilenativefoundation.store.store5.Store
import org.mobilenativefoundation.store.store5.StoreBuilder
import org.mobilenativefoundation.store.store5.impl.extensions.get

class DefaultDailyStreakConfigRepository(
    private val remoteDailyStreakDataSource: RemoteDailyStreakDataSource
) : DailyStreakConfigRepository {


    private val store: Store<String, DailyStreakConfig> = StoreBuilder.from(
        fetcher = Fetcher.of { configId: String ->
            remoteDailyStreakDataSource.getDailyStreakConfig(configId).run {
                // Inside run, configId refers to the remote response's own field, not the lambda's
                // key, so the returned config carries whatever id the response reports.
                DailyStreakConfig(configId = this.configId, jewelsBasic = jewelsBasic, jewelsPlus = jewelsPlus)
            }
        })
        .build()
    override suspend fun getConfig(configId: String) : DailyStreakConfig {
        return store.get(configId)
    }

}
