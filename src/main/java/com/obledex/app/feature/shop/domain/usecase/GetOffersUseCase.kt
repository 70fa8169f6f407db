/*
 * Builds the list of shop offers that are active right now for the current actor. invoke loads the
 * asset products for the Jewels paywall and for each offer's paywall type, and times the load. It
 * then runs updateWelcomeOffer, which records an expiry for the welcome offer in the user settings
 * if none is stored yet. Last, it keeps each offer whose date range from offerValidDates contains
 * the current time and whose paywall has at least one asset product.
 */
package com.obledex.app.feature.shop.domain.usecase

import com.obledex.app.billing.domain.models.Asset
import com.obledex.app.billing.domain.models.AssetProduct
import com.obledex.app.billing.domain.models.PaywallType
import com.obledex.app.billing.domain.repository.ProductRepository
import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.application.BuildFlavor
import com.obledex.app.core.application.EloBuildConfig
import com.obledex.app.core.application.UserSettingsAction
import com.obledex.app.core.application.actorUser
import com.obledex.app.core.business.user.User
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.utils.toZonedDateTime
import com.obledex.app.core.utils.EloClock
import com.obledex.app.feature.shop.ShopOfferNames
import org.threeten.bp.ZonedDateTime
import kotlin.time.Duration.Companion.days
import kotlin.time.Duration.Companion.hours
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.TimeSource
import kotlin.time.measureTime
import kotlin.time.measureTimedValue

class GetOffersUseCase(
    private val actorManager: ActorManager,
    private val productRepository: ProductRepository,
    private val buildConfig: EloBuildConfig
) {

    private val logger = EloLogger()

    /**
     * Gives each offer name a date range with lower and upper bounds; a null range drops the
     * offer.
     */
    private val offerValidDates = OfferValidDates()

    data class Offer(
        val name: String,
        val product: AssetProduct,
        val validTillDate: ZonedDateTime
    )

    suspend operator fun invoke(): List<Offer> {
        val actor = actorManager.actorUser()
        val currentTime = EloClock.now()
        // Offer names with no paywall type are left out of the query.
        val relevantPaywallTypes: List<PaywallType> = ShopOfferNames.list.mapNotNull { offerName -> ShopOfferNames.paywallTypeForOffer(offerName) }
        val timedProducts = TimeSource.Monotonic.measureTimedValue {
            // Jewels is always requested because updateWelcomeOffer sorts its products. Paywall
            // products that are not AssetProduct are dropped.
            productRepository.getPaywalls(listOf(PaywallType.Jewels) + relevantPaywallTypes).mapValues { (_, paywall) ->
                paywall.products.filterIsInstance<AssetProduct>()
            }
        }

        logger.debug { "loading products took ${timedProducts.duration}" }
        val products = timedProducts.value

        TimeSource.Monotonic.measureTime {
            updateWelcomeOffer(actor, products)
        }.also { duration ->
            logger.debug { "updating welcome offer took $duration" }
        }

        // currentTime was read before updateWelcomeOffer ran. The range check includes both ends,
        // so an offer is still shown when currentTime equals its upper bound.
        return ShopOfferNames.list.mapNotNull { offerName ->
            val validTill = offerValidDates(actor, offerName, currentTime)?.takeIf { range ->
                currentTime >= range.lower && currentTime <= range.upper
            } ?: return@mapNotNull null
            val paywallType = ShopOfferNames.paywallTypeForOffer(offerName)
            // If the paywall is missing from the map, or its product list is empty, the offer is
            // dropped.
            val expectedProducts = paywallType?.let(products::get)
            val product = expectedProducts?.firstOrNull()
            if(paywallType != null && expectedProducts != null && product != null) {
                Offer(
                    name = offerName,
                    product = product,
                    validTillDate = validTill.upper
                )
            } else {
                return@mapNotNull null
            }
        }
    }

    private suspend fun updateWelcomeOffer(
        actor: User,
        queriedProducts: Map<PaywallType, List<AssetProduct>>
    ) {
        // A date stored in either the dedicated field or the "welcomeOffer" entry counts as
        // already set, even one in the past.
        val offerValidTill = actor.settings?.welcomeOfferValidTillDate
            ?: actor.settings?.offers?.get("welcomeOffer")
        if (offerValidTill != null) return

        // With no Jewel holding entry, the method returns and no welcome offer is created.
        val countOfJewels = productRepository.getHoldings()
            .firstOrNull { it.asset == Asset.Jewel }?.count

        if (countOfJewels == null) return

        // Sorts products by ascending Jewel count; products with no Jewel asset sort first.
        val sortedJewelPaywallProducts = queriedProducts[PaywallType.Jewels]?.sortedBy { it.assets[Asset.Jewel] }.orEmpty()

        // If there is no welcome paywall, the method returns without creating an offer.
        val jewelWelcomePaywallProducts = queriedProducts[PaywallType.JewelsWelcome] ?: return

        val sortedPaywallProducts = (jewelWelcomePaywallProducts + sortedJewelPaywallProducts)

        val purchases = productRepository.queryPurchases(
            sortedPaywallProducts.map { it.shopIdentifier }
        )

        // Dev builds ignore purchases and always create the offer. Otherwise, for a current time
        // T, the stored date is T minus 172,800,000 ms, so the range has already ended.
        if (buildConfig.flavor != BuildFlavor.Dev && purchases.isNotEmpty()) {
            // Already purchased: mark the welcome offer as expired.
            val validTillDate = (EloClock.currentTimeMillis() + (-48).hours.inWholeMilliseconds).toZonedDateTime()
            // Adding the pair replaces any existing "welcomeOffer" key.
            val offers = actor.settings?.offers.orEmpty() + ("welcomeOffer" to validTillDate)
            actorManager.updateSettings(
                listOf(
                    UserSettingsAction.UpdateWelcomeOfferValidTillDate(validTillDate),
                    UserSettingsAction.UpdateOffers(offers)
                )
            )
            return
        } else {
            createWelcomeOffer(actor)
        }
    }

    suspend fun createWelcomeOffer(actor: User) {
        logger.debug { "createWelcomeOffer" }
        // Eight days minus 1 ms is 691,199,999 ms, so an offer created at 10:00:00.000 ends at
        // 09:59:59.999 eight days later.
        val validTillDate = (EloClock.currentTimeMillis() + (8.days - 1.milliseconds).inWholeMilliseconds).toZonedDateTime()
        val offers = actor.settings?.offers.orEmpty() + ("welcomeOffer" to validTillDate)
        // Both actions go in one update call, so the dedicated field and the offers map get the
        // same date.
        actorManager.updateSettings(
            listOf(
                UserSettingsAction.UpdateWelcomeOfferValidTillDate(validTillDate),
                UserSettingsAction.UpdateOffers(offers),
            )
        )
    }
}
