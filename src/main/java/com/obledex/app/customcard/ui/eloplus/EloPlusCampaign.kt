/*
 * Decides when to show the Elo Plus custom card by watching advertisement accounting states, and
 * builds that card's view model. listen launches one long-running collector on the application
 * scope. It counts finished ads, saves the count in settings under the key it reads at start, and
 * calls the callback once enough ads have played and enough time has passed. createViewModel does
 * not depend on listen: it gathers billing products and a count of displayable games, then passes
 * them with navigation and the card stack from Koin to the view model.
 */
package com.obledex.app.customcard.ui.eloplus

import com.obledex.app.advertisement.domain.Advertisement
import com.obledex.app.advertisement.domain.AdvertisementState
import com.obledex.app.billing.customcards.viewmodel.EloPlusCustomCardViewModel
import com.obledex.app.billing.domain.repository.BillingManager
import com.obledex.app.core.Settings
import com.obledex.app.core.application.ApplicationScope
import com.obledex.app.core.application.BuildFlavor
import com.obledex.app.core.application.EloApplication
import com.obledex.app.core.application.EloBuildConfig
import com.obledex.app.core.application.actorUser
import com.obledex.app.core.business.cardstack.CardModel
import com.obledex.app.core.business.customcard.Campaign
import com.obledex.app.core.business.customcard.CampaignData
import com.obledex.app.core.business.gamepackage.isDisplayable
import com.obledex.app.core.business.gamepackage.api.GamePackageManager
import com.obledex.app.core.components.cardstack.viewmodel.CardStack
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.utils.EloClock
import java.util.Locale
import kotlin.random.Random
import kotlin.time.Duration.Companion.days
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.minutes
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.core.component.inject

/**
 * Policy:
 * 1. cadence logic is based on total number of ads played (min. 2 or 10 depending on flavor)
 * 2. frequency logic is based on the last shown date or account creation date (min. 5-8 days or 10-15 minutes depending on flavor)
 */
class EloPlusCampaign : Campaign, KoinComponent {
    private val logger = EloLogger()

    private val application: EloApplication by inject()
    private val applicationScope: ApplicationScope by inject()
    private val advertisement: Advertisement by inject()
    private val billingManager: BillingManager by inject()
    private val gamePackageManager: GamePackageManager by inject()

    internal val settings: Settings by inject()
    internal val config: EloBuildConfig by inject()

    override fun listen(data: CampaignData?, callback: (isActive: Boolean, args: Any?) -> Unit) {
        applicationScope.launch {
            // Resumes from the count saved by earlier collections, so progress toward the
            // threshold carries over between calls.
            var adCount = settings.getInt("elo_plus_cc_ad_count")

            // Elapsed time is measured from the last showing if known, else from the user's
            // creation date, else from now, which makes the first check start at zero.
            var lastCC = data?.lastShown?.time
                ?: application.actorManager.actorUser().creationDate?.time
                ?: EloClock.currentTimeMillis()

            // Null until the first accounting state arrives, so that state only records the
            // trigger and is never counted as a watched ad.
            var trigger: Boolean? = null
            val minAdCount = if (config.flavor == BuildFlavor.Dev) 2 else 10

            logger.debug { "listening for watched ads (adCount=$adCount)" }

            advertisement.filterIsInstance<AdvertisementState.Accounting>()
                .distinctUntilChangedBy { it.trigger }
                .collect { accounting ->
                    if (trigger != null && trigger != accounting.trigger) {
                        // onAdWatched
                        if (!accounting.trigger) {
                            // An ad counts as watched only when trigger flips from true to false.
                            adCount++

                            val currentTime = EloClock.currentTimeMillis()
                            val elapsedTime = (currentTime - lastCC).milliseconds

                            logger.debug { "onAdWatched: adCount=$adCount, elapsedTime=${elapsedTime.inWholeDays} days" }

                            // Drawn again for every watched ad, and nextInt excludes its upper
                            // bound, so the range is 10 to 15 minutes on Dev and 5 to 8 days
                            // otherwise.
                            val toDuration = if (config.flavor == BuildFlavor.Dev) Random.nextInt(10, 16).minutes else Random.nextInt(5, 9).days

                            // Example outside Dev: 10 ads with 6 days elapsed fires only if the
                            // draw was 5 or 6 days, and a later ad may pass with a new draw.
                            if (adCount >= minAdCount && elapsedTime >= toDuration) {
                                callback(false, null)
                                adCount = 0
                                lastCC = currentTime
                            }

                            // Saved after every watched ad, including the reset to 0.
                            settings.putInt("elo_plus_cc_ad_count", adCount)
                        }
                    }
                    trigger = accounting.trigger
                }
        }
    }

    override suspend fun createViewModel(campaignId: String, parameters: Any?): CardModel {
        val products = billingManager.queryBillingProducts()
        val time = EloClock.currentTimeMillis()
        // One timestamp is used for every game, so all games are checked against the same moment.
        val games = gamePackageManager
            .catalogue(Locale.getDefault()).count { it.isDisplayable(time) }

        return EloPlusCustomCardViewModel(
            products,
            games,
            get<EloNavigation>(),
            get<CardStack>(),
            {}
        )
    }
}
