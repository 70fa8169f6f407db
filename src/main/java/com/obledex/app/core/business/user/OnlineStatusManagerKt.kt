/*
 * Shortcuts over OnlineStatusManager: isOnline counts only the Online state, so Active, Offline or
 * an unknown user give false.
 */
@file:JvmName("OnlineStatusManagerKt")

package com.obledex.app.core.business.user

import kotlin.time.Duration.Companion.seconds

import kotlinx.coroutines.flow.first

suspend fun OnlineStatusManager.isOnline(userId: String): Boolean =
    onlineStatus(uid = userId) is OnlineStatus.Online

suspend fun OnlineStatusManager.activeMatchCount(): Map<String, Int> =
    activeMatchCount(interval = -(1.seconds)).first()
