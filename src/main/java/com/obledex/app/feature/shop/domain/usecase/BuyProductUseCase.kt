/*
 * Buys a product through the repository and returns the buyer's updated holding of the asset that
 * product grants, or null when the purchase does not succeed. It records the holding count before
 * buying. After a successful purchase, it stores any named offer in the actor's user settings. It
 * then waits on the asset stream until the count rises above the earlier value, and finally
 * re-reads the holdings.
 */
package com.obledex.app.feature.shop.domain.usecase

import com.obledex.app.billing.domain.models.Asset
import com.obledex.app.billing.domain.models.AssetProduct
import com.obledex.app.billing.domain.models.Holding
import com.obledex.app.billing.domain.models.Product
import com.obledex.app.billing.domain.models.SubscriptionProduct
import com.obledex.app.billing.domain.repository.ProductRepository
import com.obledex.app.billing.domain.usecases.ObserveAssetUseCase
import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.application.UserSettingsAction
import com.obledex.app.core.application.actorUser
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Logger
import com.obledex.app.core.utils.EloClock
import kotlinx.coroutines.flow.firstOrNull

class BuyProductUseCase internal constructor(
    private val productRepository: ProductRepository,
    private val observeAsset: ObserveAssetUseCase,
    private val actorManager: ActorManager,
) {

    private val logger: Logger = EloLogger()

    suspend operator fun invoke(
        product: Product,
        offerName: String? = null,
    ): Holding? {
        // An AssetProduct maps to the first key of its assets map, and first() throws
        // NoSuchElementException if that map is empty; every subscription maps to EloPlus.
        val asset = when (product) {
            is AssetProduct -> product.assets.keys.first()
            is SubscriptionProduct -> Asset.EloPlus
        }

        // Baseline for the wait below; an asset with no holding counts as 0.
        val currentAssetCount: Int =
            productRepository.getHoldings().find { it.asset == asset }?.count?.toInt() ?: 0
        logger.info { "currentAssetCount($asset)=$currentAssetCount" }

        // Taken before buying, so the stored offer date is the moment the purchase started.
        val purchaseDate = EloClock.now()
        // buyProduct yields a Boolean; takeIf turns false into null, which skips every later step
        // and makes the call return null.
        return productRepository.buyProduct(product)
            .takeIf { it }
            ?.also {
                offerName?.let { offerName ->
                    val settings = actorManager.actorUser().settings
                    // Adds the offer name with the purchase date to the existing offers, starting
                    // from empty when settings or offers are null.
                    val offers = settings?.offers.orEmpty() + (offerName to purchaseDate)
                    val actions = mutableListOf<UserSettingsAction>(UserSettingsAction.UpdateOffers(offers))
                    // Only the literal name "welcomeOffer" also sets the welcome-offer valid-till
                    // date, using the purchase date.
                    if (offerName == "welcomeOffer") {
                        actions.add(UserSettingsAction.UpdateWelcomeOfferValidTillDate(purchaseDate))
                    }
                    // All collected actions go out in one settings update.
                    actorManager.updateSettings(actions)
                }
            }
            ?.also {
                // Wait until the purchased asset shows up with a higher count
                observeAsset(asset).firstOrNull { (it ?: 0) > currentAssetCount }
            }
            ?.run {
                // Reads the holdings again so the returned Holding carries the post-purchase count
                // rather than the cached baseline.
                productRepository.getHoldings().first { it.asset == asset }
                    .also { logger.info { "newAssetCount($asset)=${it.count}" } }
            }
    }
}
