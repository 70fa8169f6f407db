/*
 * Decides whether to show a promotion, and only does so while Advertisement is in the Accounting
 * state. It compares the ads watched and the time elapsed since the last promotion against
 * thresholds that are partly picked at random. The last promotion's timestamp and the total ad
 * count at that moment are kept in preferences. Both are rewritten together whenever the answer is
 * true, so the next call measures from that point.
 */
package com.obledex.app.advertisement.domain.usecases

import com.obledex.app.advertisement.domain.Advertisement
import com.obledex.app.advertisement.domain.AdvertisementState
import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.application.BuildFlavor
import com.obledex.app.core.application.EloBuildConfig
import com.obledex.app.core.application.actorUser
import com.obledex.app.core.datastore.PreferencesDataStore
import com.obledex.app.core.datastore.edit
import com.obledex.app.core.datastore.intPreferencesKey
import com.obledex.app.core.datastore.longPreferencesKey
import com.obledex.app.core.utils.EloClock
import kotlin.random.Random
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.flow.first

class EloPlusPromotionUseCase(
    private val preferencesDataStore: PreferencesDataStore,
    private val actorManager: ActorManager,
    private val buildConfig: EloBuildConfig,
    private val advertisement: Advertisement,
) {

    private val lastPromotionTimestampKey =
        longPreferencesKey("epp_last_promotion_timestamp")

    private val lastTotalAdCountKey =
        intPreferencesKey("epp_last_total_ad_count")

    suspend operator fun invoke(): Boolean {
        val adState = advertisement.first() as? AdvertisementState.Accounting
            ?: return false

        val now = EloClock.currentTimeMillis()
        val preferences = preferencesDataStore.data.first()

        // Without a stored timestamp the user's creation date is used, and without that the
        // current time. Using the current time makes the elapsed time zero, so no promotion
        // happens on that call.
        val lastPromotionTimestamp = preferences[lastPromotionTimestampKey] ?: actorManager
            .actorUser().creationDate?.time ?: now

        val timeSinceLastPromotion = (now - lastPromotionTimestamp)
            .toDuration(DurationUnit.MILLISECONDS)

        // nextInt excludes the upper bound, so this value is 5 to 8. It counts minutes on the Dev
        // flavor and days otherwise.
        val randomChance = Random.nextInt(5, 9)
        val intervalThreshold = if (buildConfig.flavor == BuildFlavor.Dev)
            randomChance.toDuration(DurationUnit.MINUTES) else randomChance.toDuration(DurationUnit.DAYS)

        val adWatchThreshold = if (buildConfig.flavor == BuildFlavor.Dev) 2 else 10
        val totalAdCount = preferences[lastTotalAdCountKey] ?: 0
        val adWatchCountSinceLastPromotion = adState.totalAdsWatched - totalAdCount

        // This uses integer division. With randomChance 5, 60 ads gives 12 * 30 = 360 and passes,
        // while 70 ads gives 420 and blocks. A negative difference never reaches adWatchThreshold.
        val canPromote = adWatchCountSinceLastPromotion / randomChance * 30 < 400

        val shouldPromote = adWatchCountSinceLastPromotion >= adWatchThreshold &&
                timeSinceLastPromotion >= intervalThreshold && canPromote

        if (shouldPromote) {
            preferencesDataStore.edit {
                it.set(
                    key = lastTotalAdCountKey,
                    value = adState.totalAdsWatched,
                )
                it.set(
                    key = lastPromotionTimestampKey,
                    value = now,
                )
            }
        }

        return shouldPromote
    }
}
