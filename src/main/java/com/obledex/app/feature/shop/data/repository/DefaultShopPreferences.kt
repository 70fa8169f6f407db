/*
 * Persists shop state in a preferences data store: how many jewel ads are available, when the next
 * one is due, and a timestamp for the newest decoration asset. Dates are stored as Long epoch
 * millis and turned back into ZonedDateTime on read. Suspend getters read one snapshot through
 * first(), while the flow methods emit again on every store change. Passing null to an update
 * removes the key, so later reads return null rather than an old value.
 */
package com.obledex.app.feature.shop.data.repository

import androidx.datastore.preferences.core.longPreferencesKey
import com.obledex.app.core.datastore.PreferencesDataStore
import com.obledex.app.core.datastore.edit
import com.obledex.app.core.datastore.intPreferencesKey
import com.obledex.app.core.utils.epochMillis
import com.obledex.app.core.utils.toZonedDateTime
import com.obledex.app.feature.shop.domain.repository.ShopPreferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import org.threeten.bp.ZonedDateTime

class DefaultShopPreferences(
    private val preferencesDataStore: PreferencesDataStore
) : ShopPreferences {
    /**
     * Values are saved under these string names, so renaming a key leaves values saved under the
     * old name unread.
     */
    private val availableJewelsAdCountKey = intPreferencesKey("available_jewels_ad_count")
    private val nextJewelsAdDateKey = longPreferencesKey("next_jewels_ad_date")
    private val newestDecorationAssetKey = longPreferencesKey("new_decoration_asset")

    override suspend fun availableJewelsAdCount(): Int? {
        // Reads only the current snapshot; callers that need later changes use
        // jewelsAdCountChanges.
        return preferencesDataStore.data.first()[availableJewelsAdCountKey]
    }

    override suspend fun updateAvailableJewelsAdCount(value: Int?) {
        preferencesDataStore.edit {
            if (value == null) {
                it.remove(availableJewelsAdCountKey)
            } else {
                it[availableJewelsAdCountKey] = value
            }
        }
    }

    override suspend fun nextJewelsAdDate(): ZonedDateTime? {
        return preferencesDataStore.data
            .first()[nextJewelsAdDateKey]
            ?.toZonedDateTime()
    }

    override suspend fun updateNextJewelsAdDate(date: ZonedDateTime?) {
        preferencesDataStore.edit {
            if (date == null) {
                it.remove(nextJewelsAdDateKey)
            } else {
                it[nextJewelsAdDateKey] = date.epochMillis
            }
        }
    }

    /**
     * Both values come from the same preferences snapshot, and the flow emits again when any key
     * in the store changes, unrelated ones included.
     */
    override fun jewelsAdCountChanges(): Flow<Pair<Int?, ZonedDateTime?>> {
        return preferencesDataStore.data.map { preferences ->
            val availableJewelsAdCount = preferences[availableJewelsAdCountKey]
            val nextJewelsAdDate = preferences[nextJewelsAdDateKey]?.toZonedDateTime()

            Pair(availableJewelsAdCount, nextJewelsAdDate)
        }
    }

    override fun newestDecorationAssetTimestamp(): Flow<ZonedDateTime> {
        return preferencesDataStore.data.map { preferences ->
            (preferences[newestDecorationAssetKey] ?: 0L).toZonedDateTime()
        }
    }

    override suspend fun updateNewestDecorationAssetTimestamp(timestamp: ZonedDateTime) {
        val epochVal = timestamp.epochMillis

        preferencesDataStore.edit {
            // Only write when the stored value is missing or differs
            if (it[newestDecorationAssetKey] != epochVal) {
                it[newestDecorationAssetKey] = epochVal
            }
        }
    }

    /**
     * Sets or removes count and date in a single edit block, rather than in two separate edit
     * calls as the single-value updates would need.
     */
    override suspend fun updateJewelsAdCountAndDate(value: Int?, date: ZonedDateTime?) {
        preferencesDataStore.edit {
            if (value == null) {
                it.remove(availableJewelsAdCountKey)
            } else {
                it[availableJewelsAdCountKey] = value
            }

            if (date == null) {
                it.remove(nextJewelsAdDateKey)
            } else {
                it[nextJewelsAdDateKey] = date.epochMillis
            }
        }
    }
}
