/*
 * Simulates billing for development without contacting any store. The premium (Elo+) state is one
 * boolean kept in Settings. It is pushed into ActorManager at construction. updateEloPlus and
 * becomePremium change it, and checkPurchases re-emits it; each of these emits EloPlusUpdated on
 * events. Shop queries build fixed jewel products by matching substrings of each identifier.
 * buyProduct waits one second and returns freshly generated ids. Acknowledgement always succeeds
 * and no pending purchases are ever reported.
 */
package com.obledex.app.billing.impl

import com.obledex.app.billing.data.datasource.ShopDataSource
import com.obledex.app.billing.data.models.ShopProduct
import com.obledex.app.billing.data.models.ShopPurchase
import com.obledex.app.billing.domain.models.ShopProductIdentifier
import com.obledex.app.billing.domain.repository.BillingManager
import com.obledex.app.billing.domain.repository.BillingProducts
import com.obledex.app.billing.domain.repository.SubscriptionProduct
import com.obledex.app.billing.domain.repository.TimePeriod
import com.obledex.app.billing.domain.repository.TimeUnit
import com.obledex.app.core.Settings
import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.application.ApplicationScope
import com.obledex.app.core.components.navigator.SubscriptionOrigin
import com.obledex.app.core.coroutines.EventChannel
import com.obledex.app.core.utils.IdUtils
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import java.util.Currency
import java.util.Locale
import kotlin.time.Duration.Companion.seconds

// Settings key holding the simulated Elo+ state.
private const val FakeEloPlusProperty = "fake_elo_plus"

/**
 * Implements both BillingManager and ShopDataSource, so one instance answers subscription and
 * jewel-shop calls; the Settings key is its only persisted state.
 */
class DevBillingManager(
    private val settings: Settings,
    private val applicationScope: ApplicationScope,
) : BillingManager, KoinComponent, ShopDataSource {

    /**
     * Resolved from Koin while the object is built, so ActorManager must already be registered
     * when this class is created.
     */
    private val actorManager = get<ActorManager>()

    override val events: MutableSharedFlow<BillingManager.Event> = EventChannel()

    init {
        // Launched on the application scope so the constructor does not suspend; the actor's
        // premium flag is synced afterwards, not before construction returns.
        applicationScope.launch {
            actorManager.updatePremium(settings.getBoolean(FakeEloPlusProperty))
        }
    }

    override suspend fun updateEloPlus(eloPlus: Boolean) {
        // The setting is written before the event is emitted, so a listener that rereads the
        // setting on EloPlusUpdated sees the new value.
        settings.putBoolean(FakeEloPlusProperty, eloPlus)
        events.tryEmit(BillingManager.Event.EloPlusUpdated(eloPlus))
    }

    override suspend fun queryBillingProducts(): BillingProducts {
        return BillingProducts(
            PREMIUM_1_MONTH_PRODUCT,
            PREMIUM_1_YEAR_PRODUCT,
            PREMIUM_3_MONTHS_PRODUCT,
        )
    }

    /**
     * Grants premium for any product passed in and returns true on every call; EloPlusUpdated is
     * emitted before ProductPurchased, which carries the product's id, its subscription flag and
     * the origin.
     */
    override suspend fun becomePremium(product: SubscriptionProduct, origin: SubscriptionOrigin): Boolean {
        settings.putBoolean(FakeEloPlusProperty, true)
        events.tryEmit(BillingManager.Event.EloPlusUpdated(true))
        events.tryEmit(
            BillingManager.Event.ProductPurchased(
                product.id,
                product.isSubscription,
                origin,
            ),
        )
        return true
    }

    override suspend fun checkPurchases() {
        // Re-emits the stored state without changing it, defaulting to whatever getBoolean returns
        // when the key was never written.
        events.tryEmit(BillingManager.Event.EloPlusUpdated(settings.getBoolean(FakeEloPlusProperty)))
    }

    /**
     * Only identifiers containing "jewels" plus one known size suffix yield a product; mapNotNull
     * drops the rest, so the result can be shorter than the input, and empty input gives an empty
     * list.
     */
    override suspend fun queryProducts(productIdentifiers: Collection<ShopProductIdentifier>): List<ShopProduct> {
        val deviceLocale = Locale.getDefault()
        return productIdentifiers.mapNotNull {
            when {
                it.id.contains("jewels") -> {
                    when {
                        // Branches are tested in order and the first match wins; priceAmountMicros
                        // is the price in millionths, e.g. "jewels.small" gives 2_990_000 /
                        // 1_000_000 = 2.99.
                        it.id.contains(".small") -> {
                            ShopProduct(
                                productIdentifier = it,
                                formattedPrice = "2,99 €",
                                currency = Currency.getInstance(deviceLocale),
                                priceAmountMicros = 2_990_000,
                            )
                        }
                        it.id.contains(".medium") -> {
                            ShopProduct(
                                productIdentifier = it,
                                formattedPrice = "4,99 €",
                                currency = Currency.getInstance(deviceLocale),
                                priceAmountMicros = 4_990_000,
                            )
                        }
                        it.id.contains(".large") -> {
                            ShopProduct(
                                productIdentifier = it,
                                formattedPrice = "9,99 €",
                                currency = Currency.getInstance(deviceLocale),
                                priceAmountMicros = 9_990_000,
                            )
                        }
                        it.id.contains(".xlarge") -> {
                            ShopProduct(
                                productIdentifier = it,
                                formattedPrice = "19,99 €",
                                currency = Currency.getInstance(deviceLocale),
                                priceAmountMicros = 19_990_000,
                            )
                        }
                        it.id.contains(".xxlarge") -> {
                            ShopProduct(
                                productIdentifier = it,
                                formattedPrice = "45,99 €",
                                currency = Currency.getInstance(deviceLocale),
                                priceAmountMicros = 45_990_000,
                            )
                        }
                        else -> null
                    }
                }
                else -> null
            }
        }
    }

    override suspend fun buyProduct(identifier: ShopProductIdentifier): ShopPurchase {
        // The one-second delay mimics store latency; the purchase never fails, and both
        // purchaseToken and orderId are generated anew on each call.
        delay(1.seconds)
        return ShopPurchase(
            productIdentifier = identifier,
            purchaseToken = IdUtils.generateId(),
            orderId = IdUtils.generateId(),
        )
    }

    /**
     * Acknowledgement is a no-op that reports success for any purchase.
     */
    override suspend fun acknowledgePurchase(purchase: ShopPurchase): Boolean = true

    /**
     * Returns an empty list for every type, so callers never have pending purchases to process.
     */
    override suspend fun queryNotAcknowledgedPurchases(type: ShopProductIdentifier.Type): List<ShopPurchase> = emptyList()

    /**
     * Fixed subscription catalog whose currency is taken from the default locale when the
     * companion is initialised; the year plan is 35_890_000 micros, i.e. 35.89.
     */
    private companion object {
        @Deprecated("")
        val PREMIUM_1_MONTH_PRODUCT = SubscriptionProduct(
            id = "premium_1_month",
            formattedPrice = "5,99 €",
            currency = Currency.getInstance(Locale.getDefault()),
            priceAmountMicros = 5_990_000,
            subscriptionPeriod = TimePeriod(1, TimeUnit.Months),
            freeTrialPeriod = TimePeriod(3, TimeUnit.Days),
        )
        @Deprecated("")
        val PREMIUM_1_YEAR_PRODUCT = SubscriptionProduct(
            id = "premium_1_year",
            formattedPrice = "35,89 €",
            currency = Currency.getInstance(Locale.getDefault()),
            priceAmountMicros = 35_890_000,
            subscriptionPeriod = TimePeriod(1, TimeUnit.Years),
            freeTrialPeriod = TimePeriod(7, TimeUnit.Days),
        )
        // Has no free trial and sets isSubscription to false, so becomePremium reports it in
        // ProductPurchased as a non-subscription purchase.
        @Deprecated("")
        val PREMIUM_3_MONTHS_PRODUCT = SubscriptionProduct(
            id = "premium_3_months",
            formattedPrice = "16,99 €",
            currency = Currency.getInstance(Locale.getDefault()),
            priceAmountMicros = 16_990_000,
            subscriptionPeriod = TimePeriod(3, TimeUnit.Months),
            isSubscription = false,
        )
    }
}
