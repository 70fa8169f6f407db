/*
 * Declares stored shop state: when the next jewels ad is due, how many jewels ads remain, and the
 * newest decoration asset timestamp, with flows for observing changes.
 */
package com.obledex.app.feature.shop.domain.repository

import kotlinx.coroutines.flow.Flow
import org.threeten.bp.ZonedDateTime

interface ShopPreferences {

    suspend fun updateNextJewelsAdDate(date: ZonedDateTime?)

    suspend fun nextJewelsAdDate(): ZonedDateTime?

    fun newestDecorationAssetTimestamp(): Flow<ZonedDateTime>

    suspend fun updateNewestDecorationAssetTimestamp(timestamp: ZonedDateTime)

    suspend fun updateAvailableJewelsAdCount(value: Int?)

    suspend fun updateJewelsAdCountAndDate(value: Int?, date: ZonedDateTime?)

    suspend fun availableJewelsAdCount(): Int?

    fun jewelsAdCountChanges(): Flow<Pair<Int?, ZonedDateTime?>>
}
