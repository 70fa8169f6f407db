/*
 * Exposes presence data: per-user statuses and an online count as state flows, a status update
 * stream, per-interval match counts, and a single-user lookup.
 */
package com.obledex.app.core.business.user

import kotlin.time.Duration

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

interface OnlineStatusManager {

    val onlineStatus: StateFlow<Map<String, OnlineStatus>>

    val onlineCount: StateFlow<Int>

    val userOnlineStatus: Flow<UserOnlineStatus>

    suspend fun activeMatchCount(interval: Duration): Flow<Map<String, Int>>

    suspend fun onlineStatus(uid: String): OnlineStatus?

}
