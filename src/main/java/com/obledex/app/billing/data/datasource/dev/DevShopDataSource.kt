/*
 * Fakes the shop for development use: hard-coded products with fixed euro prices, purchases kept
 * in memory, and premium access stored as a boolean in Settings. getPaywalls and buyProduct both
 * resolve products through the shopProduct table, so a product id works in a paywall only if
 * shopProduct can build it. buyProduct records each purchase in the in-memory map and, for premium
 * products, sets the stored flag. queryAccessStatus reads that flag, and the init block copies it
 * into ActorManager once at construction. The purchase map is lost when the instance goes away,
 * but the flag stays in Settings.
 */
package com.obledex.app.billing.data.datasource.dev

import com.obledex.app.billing.data.datasource.ShopDataSource
import com.obledex.app.billing.data.models.ShopPaywall
import com.obledex.app.billing.data.models.ShopProduct
import com.obledex.app.billing.data.models.ShopPurchase
import com.obledex.app.billing.data.models.ShopSubscription
import com.obledex.app.billing.domain.models.AccessLevel
import com.obledex.app.billing.domain.models.AccessStatus
import com.obledex.app.billing.domain.models.PaywallType
import com.obledex.app.billing.domain.models.ShopProductIdentifier
import com.obledex.app.billing.domain.models.TimePeriod
import com.obledex.app.billing.domain.models.TimeUnit
import com.obledex.app.core.Settings
import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.application.ApplicationScope
import com.obledex.app.core.application.BuildFlavor
import com.obledex.app.core.application.EloBuildConfig
import com.obledex.app.core.coroutines.EventChannel
import com.obledex.app.core.utils.EloClock
import com.obledex.app.core.utils.NanoIdUtils
import java.util.Currency
import java.util.Locale
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class DevShopDataSource(
    private val settings: Settings,
    private val applicationScope: ApplicationScope,
    private val actorManager: ActorManager,
    private val buildConfig: EloBuildConfig,
) : ShopDataSource {

    /**
     * Purchase history per product identifier, appended to by buyProduct and returned whole by
     * queryPurchases; it lives only as long as this instance.
     */
    private val purchases = mutableMapOf<ShopProductIdentifier, List<ShopPurchase>>()

    override val events = EventChannel<ShopDataSource.Event>()

    /**
     * Runs once, when the instance is created: it sends the stored flag to ActorManager on the
     * application scope, so the constructor does not suspend. Later flag changes made by
     * buyProduct are written only to Settings and are not sent from here.
     */
    init {
        applicationScope.launch {
            actorManager.updatePremium(settings.getBoolean(FakeEloPlusProperty))
        }
    }

    /**
     * The level is always Premium; only isActive changes, and it stays false until buyProduct has
     * stored the flag.
     */
    override suspend fun queryAccessStatus(): AccessStatus {
        return AccessStatus(
            level = AccessLevel.Premium,
            isActive = settings.getBoolean(FakeEloPlusProperty, false),
        )
    }

    override suspend fun getPaywalls(paywallTypes: Collection<PaywallType>, track: Boolean)
        : Map<PaywallType, ShopPaywall> {
        // The flavor chooses the id prefix. shopProduct matches on substrings such as ".small", so
        // ids with either prefix resolve to the same prices.
        val basePackageName = when (buildConfig.flavor) {
            BuildFlavor.Dev -> "com.obledex.elo.dev.jewels."
            else -> "elo.jewels."
        }

        // mapNotNull drops the paywall types that map to null, and the inner mapNotNull drops any
        // id that shopProduct cannot build.
        return paywallTypes.mapNotNull {
            when (it) {
                PaywallType.Jewels -> it to ShopPaywall(
                    products = listOf(
                        basePackageName + "small",
                        basePackageName + "medium",
                        basePackageName + "large",
                        basePackageName + "xlarge",
                        basePackageName + "xxlarge",
                    ).mapNotNull { shopProduct(it) }
                )
                PaywallType.JewelsWelcome -> it to ShopPaywall(
                    products = listOf(
                        basePackageName + "welcome",
                    ).mapNotNull { shopProduct(it) }
                )

                PaywallType.JewelsAnniversary -> it to ShopPaywall(
                    products = listOf(
                        basePackageName + "anniversary",
                    ).mapNotNull { shopProduct(it) }
                )

                // The recovery paywall offers the same three products as the regular one, in the
                // order month, year, three months.
                PaywallType.EloPlusRecovery,
                PaywallType.EloPlus -> it to ShopPaywall(
                    products = listOf(
                        "premium_1_month",
                        "premium_1_year",
                        "premium_3_months",
                    ).mapNotNull { id -> shopProduct(id) }
                )

                PaywallType.EloPlusPausePromotion -> it to ShopPaywall(
                    products = listOf(
                        "premium_3_months",
                    ).mapNotNull { id -> shopProduct(id) }
                )

                // Support paywalls have no fake products, so they are left out of the result map.
                PaywallType.Support,
                PaywallType.SupportRecovery -> null
            }
        }.toMap()
    }

    override fun logShowPaywall(type: PaywallType) = Unit

    /**
     * The locale is used only to pick the Currency, and Currency.getInstance throws
     * IllegalArgumentException for a locale that has no supported country. The price strings are
     * fixed euro text whatever the currency, and priceAmountMicros equals the price times
     * 1,000,000, for example 2,99 gives 2_990_000. The dot in each pattern keeps the sizes apart:
     * "elo.jewels.xlarge" does not contain ".large", because an "x" comes before "large", so it
     * falls through to ".xlarge" and gets 19,99.
     */
    private fun shopProduct(
        id: String,
        locale: Locale = Locale.getDefault(),
    ): ShopProduct? = if (id.contains(".small")) {
        ShopProduct(
            identifier = ShopProductIdentifier(id = id, type = ShopProductIdentifier.Type.InApp),
            currency = Currency.getInstance(locale),
            price = "2,99 €",
            priceAmountMicros = 2_990_000L
        )
    } else if (id.contains(".medium")) {
        ShopProduct(
            identifier = ShopProductIdentifier(id = id, type = ShopProductIdentifier.Type.InApp),
            currency = Currency.getInstance(locale),
            price = "4,99 €",
            priceAmountMicros = 4_990_000L
        )
    } else if (id.contains(".large")) {
        ShopProduct(
            identifier = ShopProductIdentifier(id = id, type = ShopProductIdentifier.Type.InApp),
            currency = Currency.getInstance(locale),
            price = "9,99 €",
            priceAmountMicros = 9_990_000L
        )
    } else if (id.contains(".xlarge")) {
        ShopProduct(
            identifier = ShopProductIdentifier(id = id, type = ShopProductIdentifier.Type.InApp),
            currency = Currency.getInstance(locale),
            price = "19,99 €",
            priceAmountMicros = 19_990_000L
        )
    } else if (id.contains(".xxlarge")) {
        ShopProduct(
            identifier = ShopProductIdentifier(
                id = id,
                type = ShopProductIdentifier.Type.InApp
            ),
            currency = Currency.getInstance(locale),
            price = "45,99 €",
            priceAmountMicros = 45_990_000L
        )
    } else if (id.contains(".welcome")) {
        ShopProduct(
            identifier = ShopProductIdentifier(
                id = id,
                type = ShopProductIdentifier.Type.InApp
            ),
            currency = Currency.getInstance(locale),
            price = "1,99 €",
            priceAmountMicros = 1_990_000L
        )
    } else if (id == "premium_1_month") {
        ShopProduct(
            identifier = ShopProductIdentifier(
                id = id,
                type = ShopProductIdentifier.Type.Subscription
            ),
            currency = Currency.getInstance(locale),
            price = "5,99 €",
            priceAmountMicros = 5_990_000L,
            subscriptionPeriod = TimePeriod(1, TimeUnit.Months),
            freeTrialPeriod = TimePeriod(3, TimeUnit.Days),
        )
    } else if (id == "premium_1_year") {
        ShopProduct(
            identifier = ShopProductIdentifier(
                id = id,
                type = ShopProductIdentifier.Type.Subscription
            ),
            currency = Currency.getInstance(locale),
            price = "35,89 €",
            priceAmountMicros = 35_890_000L,
            subscriptionPeriod = TimePeriod(1, TimeUnit.Years),
            freeTrialPeriod = TimePeriod(7, TimeUnit.Days),
        )
    } else if (id == "premium_3_months") {
        // This product is InApp and has no subscription or trial period, which is why buyProduct
        // checks its id separately.
        ShopProduct(
            identifier = ShopProductIdentifier(
                id = id,
                type = ShopProductIdentifier.Type.InApp
            ),
            currency = Currency.getInstance(locale),
            price = "16,99 €",
            priceAmountMicros = 16_990_000L
        )
    } else {
        // Unknown ids give null; getPaywalls drops them and buyProduct returns null for them.
        null
    }

    override suspend fun buyProduct(identifier: ShopProductIdentifier): ShopPurchase? {
        // The one-second wait happens before the lookup, so an unknown id also waits before null
        // is returned.
        delay(1.seconds)

        val product = shopProduct(identifier.id) ?: return null

        // The order id, token and signature are random 12-character values, made fresh for each
        // purchase.
        val purchase = ShopPurchase(
            identifier = identifier,
            orderId = NanoIdUtils.randomNanoId(size = 12),
            purchaseToken = NanoIdUtils.randomNanoId(size = 12),
            purchaseTime = EloClock.now(),
            signature = NanoIdUtils.randomNanoId(size = 12),
        )

        // Appends to any earlier purchases of the same identifier, so buying twice leaves a list
        // of two.
        val purchases = purchases[identifier].orEmpty() + purchase
        this.purchases[identifier] = purchases

        // Only subscriptions and the three-month InApp product set the premium flag; jewel
        // purchases leave access unchanged. Nothing in this class sets the flag back to false.
        if (product.identifier.type == ShopProductIdentifier.Type.Subscription
            || product.identifier.id == "premium_3_months"
        ) {
            settings.putBoolean(FakeEloPlusProperty, true)
        }

        return purchase
    }

    override suspend fun queryPurchases(
        identifiers: Collection<ShopProductIdentifier>
    ): Map<ShopProductIdentifier, List<ShopPurchase>> {
        // Ignores the requested identifiers and returns a new map holding every recorded purchase,
        // or an empty map before any buy.
        return purchases.toMap()
    }

    override suspend fun queryNotAcknowledgedPurchases(
        type: ShopProductIdentifier.Type,
    ): List<ShopPurchase> {
        // Purchases are never left unacknowledged here, so this is always empty.
        return emptyList()
    }

    override suspend fun acknowledgePurchase(purchase: ShopPurchase): Boolean {
        // Reports success without changing any state.
        return true
    }

    override suspend fun getActiveSubscription(): ShopSubscription? {
        // There is never an active subscription object; premium state is read only from the flag.
        return null
    }
}

/**
 * Settings key shared by init, queryAccessStatus and buyProduct.
 */
private const val FakeEloPlusProperty = "fake_elo_plus"
