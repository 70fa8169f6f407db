package com.obledex.app.feature.shop.ui.shop.viewmodel

import com.obledex.app.feature.dailystreak.domain.model.DailyJewelsStreak

/**
 * Logs each notification before the state check, so values arriving outside Loaded still appear in
 * logs.
 */
internal suspend fun ShopViewModel.onDailyStreakNotification(jewels: DailyJewelsStreak.Jewels) {
    logger.info { "OnDailyStreakNotification: $jewels" }
    // Only a loaded state takes the new value.
    updateState {
        (this as? ShopViewModel.State.Loaded)?.copy(dailyStreakCollectable = jewels)
    }
}
