/*
 * Handles a failure while observing daily streak notifications by logging it at error level with
 * the throwable; state stays unchanged.
 */
package com.obledex.app.feature.shop.ui.shop.viewmodel

import com.obledex.app.feature.dailystreak.domain.model.DailyJewelsStreak

import kotlinx.coroutines.flow.FlowCollector

internal suspend fun ShopViewModel.onDailyStreakError(
    collector: FlowCollector<DailyJewelsStreak.Jewels>,
    e: Throwable
) {
    logger.error("unable to observe daily streak notifications", e)
}
