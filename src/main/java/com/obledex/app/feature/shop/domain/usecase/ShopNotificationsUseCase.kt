/*
 * Merges the daily streak, decoration asset and jewel gift flows into one flow of shop
 * notification results. The merged flow recomputes whenever any source emits, once all three have
 * emitted. Each update is logged and reduced to at most one result, or to null when there is no
 * gift, no streak notification and no new decoration flag.
 */
package com.obledex.app.feature.shop.domain.usecase

import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Logger
import com.obledex.app.feature.dailystreak.domain.usecase.DailyStreakNotificationUseCase

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine

class ShopNotificationsUseCase(
    private val dailyStreakNotifications: DailyStreakNotificationUseCase,
    private val decorationAssetNotification: DecorationAssetsNotificationUseCase,
    private val jewelsGiftUseCase: JewelsGiftUseCase
) {
    private val logger: Logger = EloLogger()

    sealed interface Result {
        data class FreeJewels(val amount: Int): Result

        object NewDecorationAssets: Result

        object Gift: Result
    }

    operator fun invoke(): Flow<Result?> {
        return combine(
            dailyStreakNotifications(),
            decorationAssetNotification(),
            jewelsGiftUseCase(),
        ) { streak, decorations, gift ->
            logger.debug { "update: streak=$streak; decoration=$decorations; gift=$gift" }

            // A gift wins over free jewels, which win over new decoration assets
            when {
                gift != null -> Result.Gift
                // A streak whose count is 3, with no gift present, yields FreeJewels(3) whatever
                // the decoration flag.
                streak != null -> Result.FreeJewels(streak.count)
                decorations -> Result.NewDecorationAssets
                else -> null
            }
        }
    }
}
