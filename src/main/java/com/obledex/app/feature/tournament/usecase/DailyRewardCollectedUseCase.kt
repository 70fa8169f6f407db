package com.obledex.app.feature.tournament.usecase

import com.obledex.app.billing.domain.models.RewardId
import com.obledex.app.billing.domain.models.RewardType
import com.obledex.app.billing.domain.repository.ProductRepository
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.utils.toZonedDateTime
import com.obledex.app.core.utils.isToday
import org.threeten.bp.ZoneOffset
import org.threeten.bp.ZonedDateTime

class DailyRewardCollectedUseCase(
    private val productRepository: ProductRepository,
) {
    private val logger = EloLogger()

    suspend operator fun invoke(rewardType: RewardType): Boolean {
        // Reset jewel gifts based on database timestamp and a UTC date, can
        // be rewarded once a day
        val rewardRedeemedTimestamp = productRepository.rewardRedeemedTimestamp(rewardType)
        logger.debug {
            "rewardRedeemedTimestamp=$rewardRedeemedTimestamp"
        }
        // A missing timestamp, or one that can't be converted, counts as not collected.
        rewardRedeemedTimestamp ?: return false
        val redeemedTime =
            rewardRedeemedTimestamp.toZonedDateTime() ?: return false
        // The current time is taken in UTC to match the UTC-based daily reset described above.
        val todayUtcTime = ZonedDateTime.now(ZoneOffset.UTC)
        return isToday(redeemedTime, todayUtcTime)
    }

    /**
     * @return true, if any of the regular or ad jewels reward has been collected, false otherwise
     */
    suspend fun dailyJewelsRewardCollected(): Boolean {
        val productQueryResult = productRepository.queryRewards(
            listOf(RewardId.DailyJewelsPlus, RewardId.DailyJewels, RewardId.DailyJewelsAd)
        )
        // If the query returns no rewards, the stored timestamp is never read.
        if (productQueryResult.isEmpty()) return false

        // All three reward ids share the DailyJewels timestamp.
        return invoke(RewardType.DailyJewels)
    }
}
