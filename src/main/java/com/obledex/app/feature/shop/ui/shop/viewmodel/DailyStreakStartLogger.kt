/*
 * Builds a suspend callback shaped like a Flow onStart action for daily jewels streak values; it
 * only logs an info line and emits nothing to the collector.
 */
package com.obledex.app.feature.shop.ui.shop.viewmodel

import com.obledex.app.feature.dailystreak.domain.model.DailyJewelsStreak

import kotlinx.coroutines.flow.FlowCollector

@Suppress("FunctionName")
internal fun DailyStreakStartLogger(
    viewModel: ShopViewModel,
) = object : suspend (FlowCollector<DailyJewelsStreak.Jewels>) -> Unit {
    override suspend operator fun invoke(collector: FlowCollector<DailyJewelsStreak.Jewels>) {
        viewModel.logger.info("OnDailyStreakNotification.onStart")
    }
}
