/*
 * Stores, in a preferences store, when each reward type was last redeemed, as one JSON string
 * under a single key mapping reward type name to epoch milliseconds. Reads decode the whole map
 * from the store's current snapshot, and writes decode it, change one entry and re-encode it
 * inside one edit.
 */
package com.obledex.app.billing.data.datasource.preferences

import com.obledex.app.billing.domain.models.RewardType
import com.obledex.app.core.datastore.PreferencesDataStore
import com.obledex.app.core.datastore.edit
import com.obledex.app.core.datastore.stringPreferencesKey
import com.obledex.app.core.json.JsonUtils
import com.obledex.app.core.json.deserialize
import com.obledex.app.core.json.serialize
import com.squareup.moshi.JsonClass
import java.util.Date
import kotlinx.coroutines.flow.first

internal class PreferencesAssetDataSource(

    private val dataStore: PreferencesDataStore,

    private val jsonUtils: JsonUtils

) {

    //region ┃   CollectedRewards   ┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃

    @JsonClass(generateAdapter = true)

    data class CollectedRewards(

        val map: Map<String, Long> = mapOf()

    )

    private val key = stringPreferencesKey(

        name = "collected_rewards"

    )

    //endregion ┃   CollectedRewards   ┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃

    //region ┃   Reward Redeemed Timestamp   ┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃

    suspend fun rewardRedeemedTimestamp(

        rewardType: RewardType

    ): Date? {

        /**
         * Returns null when the key is absent, the JSON decodes to null, or there is no entry for
         * this reward type's name.
         */
        return dataStore.data.first()[key]?.let {

            jsonUtils.deserialize<CollectedRewards>(it)

        }?.map?.get(rewardType.name)?.let {

            // The stored Long is epoch milliseconds, as written from Date.time.
            Date(it)

        }

    }

    //endregion ┃   Reward Redeemed Timestamp   ┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃

    //region ┃   Update Redeemed Reward Timestamp   ┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃

    suspend fun updateRedeemedRewardTimestamp(

        rewardType: RewardType,

        timestamp: Date

    ) {

        // Reading and writing in the same edit keeps other rewards' entries: stored {"X":1000}
        // plus an update for Y at 2000 gives {"X":1000,"Y":2000}.
        dataStore.edit { preferences ->

            val collectedRewards = preferences[key]?.let {

                jsonUtils.deserialize<CollectedRewards>(it)

            } ?: CollectedRewards()

            val updatedMap = collectedRewards.map.toMutableMap().apply {

                // An existing entry for the same name is overwritten, so only the latest timestamp
                // is kept.
                put(rewardType.name, timestamp.time)

            }

            val updatedCollectedRewards = collectedRewards.copy(map = updatedMap)

            preferences[key] = jsonUtils.serialize<CollectedRewards>(

                updatedCollectedRewards

            )

        }

    }

    //endregion ┃   Update Redeemed Reward Timestamp   ┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃

}
