/*
 * Connects to the Play Billing client, loads subscription and three-month one-time product
 * details, runs purchase flows and works out whether the user holds premium access. A single
 * BillingClient is built in init, and its connection state lives in billingClientStatus. Changes
 * to that state drive reconnection, and awaitConnected waits on it before the shop calls run.
 * Purchase results arrive in the listener, which pushes them into billingFlowResult for any flow
 * waiting on it and then re-runs doCheckPurchases. That check consumes expired three-month items,
 * acknowledges purchased ones and emits EloPlusUpdated on events.
 */
package com.obledex.app.billing.impl

import android.content.Context
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchaseHistoryRecord
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.acknowledgePurchase
import com.android.billingclient.api.consumePurchase
import com.android.billingclient.api.queryPurchaseHistory
import com.android.billingclient.api.queryPurchasesAsync
import com.android.billingclient.api.querySkuDetails
import com.obledex.app.billing.data.datasource.ShopDataSource
import com.obledex.app.billing.data.models.ShopProduct
import com.obledex.app.billing.data.models.ShopPurchase
import com.obledex.app.billing.domain.models.ProductType
import com.obledex.app.billing.domain.models.ShopProductIdentifier
import com.obledex.app.billing.domain.repository.BillingManager
import com.obledex.app.billing.domain.repository.BillingProducts
import com.obledex.app.billing.domain.repository.SubscriptionProduct
import com.obledex.app.billing.domain.repository.TimePeriod
import com.obledex.app.billing.domain.repository.TimeUnit
import com.obledex.app.core.android.lifecycle.ApplicationLifecycle
import com.obledex.app.core.android.lifecycle.EloActivity
import com.obledex.app.core.android.lifecycle.launchWhenStarted
import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.application.ApplicationScope
import com.obledex.app.core.application.ConfigManager
import com.obledex.app.core.components.navigator.SubscriptionOrigin
import com.obledex.app.core.coroutines.EventChannel
import com.obledex.app.core.json.JsonUtils
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Logger
import com.obledex.app.core.utils.EloClock
import java.util.Currency
import java.util.Locale
import kotlin.reflect.typeOf
import kotlin.time.Duration.Companion.days
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.threeten.bp.Instant
import org.threeten.bp.ZoneId
import org.threeten.bp.format.DateTimeFormatter

/**
 * Serves both the premium BillingManager API (queryBillingProducts, becomePremium, checkPurchases)
 * and the generic ShopDataSource API (queryProducts, buyProduct, acknowledgePurchase,
 * queryNotAcknowledgedPurchases) over the same client. Extra dependencies such as ActorManager and
 * ConfigManager come from Koin through get().
 */
class DefaultBillingManager(
    val context: Context,
    private val applicationScope: ApplicationScope,
    applicationLifecycle: ApplicationLifecycle,
    private val jsonUtils: JsonUtils,
) : BillingManager, ShopDataSource, KoinComponent {

    internal val logger: Logger = EloLogger()

    private val actorManager: ActorManager = get()
    /**
     * Carries the purchase list from each PurchasesUpdatedListener callback, or an empty list when
     * the callback passes null. becomePremium and buyProduct take the next emission with first()
     * as the outcome of the flow they launched.
     */
    internal val billingFlowResult: MutableSharedFlow<List<Purchase>> = EventChannel()
    /**
     * Last known connection status. With replay = 1 and DROP_OLDEST, tryEmit never fails and late
     * collectors such as awaitConnected still see the latest value. It starts at -1, which is not
     * OK, so the reconnect collector connects at once.
     */
    internal val billingClientStatus = MutableSharedFlow<Int>(
        replay = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )

    private val configManager: ConfigManager = get()
    /**
     * Formats epoch millis in the device zone and locale for dateFormat(timestamp), e.g. a pattern
     * output like "2024-01-31 09:15:00 CET".
     */
    private val dateFormat: DateTimeFormatter? by lazy {
        DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss z", Locale.getDefault())
            .withZone(ZoneId.systemDefault())
    }

    /**
     * Outgoing events: ProductPurchased after a successful becomePremium and EloPlusUpdated after
     * each full purchase check.
     */
    override val events: MutableSharedFlow<BillingManager.Event> = EventChannel()

    internal val billingClient: BillingClient

    init {
        // no connection yet
        billingClientStatus.tryEmit(-1)

        // The listener fires for every purchase update, not only for flows started here. It feeds
        // any waiting flow first, then schedules a full purchase check on the application scope so
        // that consume and acknowledge also run for updates nobody awaits.
        val listener = PurchasesUpdatedListener { result, purchases ->
            logger.info { "onPurchasesUpdated: result=${result.responseCode}, purchases=${purchases?.size}" }
            billingFlowResult.tryEmit(purchases ?: emptyList())
            applicationScope.launch {
                doCheckPurchases()
            }
        }

        // enablePendingPurchases is set so that PENDING purchases are delivered. The code below
        // counts PENDING as an active entitlement in several places.
        billingClient = BillingClient.newBuilder(context)
            .enablePendingPurchases()
            .setListener(listener)
            .build()

        // (re)connect the billing client whenever its status changes to something other than OK
        applicationScope.launchWhenStarted(applicationLifecycle) {
            // Only counts attempts for the debug log and never limits retries.
            var connectionAttempts = 0
            // distinctUntilChanged means a status equal to the previous one starts no new attempt.
            // For example, SERVICE_DISCONNECTED followed by another SERVICE_DISCONNECTED
            // reconnects once, while -1 then 2 reconnects twice.
            billingClientStatus.distinctUntilChanged().collect { status ->
                logger.debug { "billing client status=${getBillingResponseCode(status)} attempts=$connectionAttempts" }
                if (status != BillingClient.BillingResponseCode.OK) {
                    connectionAttempts++
                    billingClient.startConnection(billingClientStateListener)
                }
            }
        }
    }

    /**
     * Reports setup results and disconnects back into billingClientStatus, closing the loop with
     * the reconnect collector: any non-OK code triggers startConnection again, and OK lets
     * awaitConnected continue.
     */
    private val billingClientStateListener = object : BillingClientStateListener {
        override fun onBillingSetupFinished(billingResult: BillingResult) {
            billingClientStatus.tryEmit(billingResult.responseCode)
        }

        override fun onBillingServiceDisconnected() {
            billingClientStatus.tryEmit(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED)
        }
    }

    internal fun dateFormat(timestamp: Long): String? =
        dateFormat?.format(Instant.ofEpochMilli(timestamp))

    /**
     * Turns a response code into a readable name for logs. Codes not listed fall through to the
     * number itself, so the initial status -1 logs as "-1".
     */
    internal fun getBillingResponseCode(billingResponseCode: Int) =
        when (billingResponseCode) {
            BillingClient.BillingResponseCode.SERVICE_TIMEOUT -> "SERVICE_TIMEOUT"
            BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED -> "FEATURE_NOT_SUPPORTED"
            BillingClient.BillingResponseCode.SERVICE_DISCONNECTED -> "SERVICE_DISCONNECTED"
            BillingClient.BillingResponseCode.OK -> "OK"
            BillingClient.BillingResponseCode.USER_CANCELED -> "USER_CANCELED"
            BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE -> "SERVICE_UNAVAILABLE"
            BillingClient.BillingResponseCode.BILLING_UNAVAILABLE -> "BILLING_UNAVAILABLE"
            BillingClient.BillingResponseCode.ITEM_UNAVAILABLE -> "ITEM_UNAVAILABLE"
            BillingClient.BillingResponseCode.DEVELOPER_ERROR -> "DEVELOPER_ERROR"
            else -> billingResponseCode.toString()
        }

    /**
     * Reads the billing configuration as JSON from the remote config key. A blank value, or a
     * deserialize result of null, falls back to DefaultConfiguration.
     */
    private fun configuration(): BillingConfiguration =
        configManager.getString("android_billing_configuration", "")
            .takeIf { it.isNotBlank() }
            ?.also { configuration ->
                logger.debug { "configuration=$configuration" }
            }
            ?.let {
                jsonUtils.deserialize<BillingConfiguration>(it, typeOf<BillingConfiguration>())
            } ?: DefaultConfiguration

    /**
     * Queries subscription details for the monthly id plus the yearly id when it is set. It
     * returns the client's list as-is, which can be null.
     */
    private suspend fun querySubs(configuration: BillingConfiguration): List<SkuDetails>? {
        val subIds = mutableListOf<String>().apply {
            add(configuration.monthlyProductId)
            configuration.yearlyProductId?.let { add(it) }
        }

        val params =
            SkuDetailsParams
                .newBuilder()
                .setSkusList(subIds)
                .setType(BillingClient.SkuType.SUBS)
                .build()

        val result = billingClient.querySkuDetails(params)

        return result.skuDetailsList
    }

    /**
     * A configuration with no three-month id yields an empty list without a query. Otherwise only
     * that id is queried as an INAPP (one-time) product.
     */
    internal suspend fun queryInApp(configuration: BillingConfiguration): List<SkuDetails>? {
        if (configuration.threeMonthsProductId == null) {
            return emptyList()
        }

        val params =
            SkuDetailsParams
                .newBuilder()
                .setSkusList(mutableListOf<String>().apply {
                    add(configuration.threeMonthsProductId)
                })
                .setType(BillingClient.SkuType.INAPP)
                .build()

        val result = billingClient.querySkuDetails(params)

        return result.skuDetailsList
    }

    /**
     * Runs both queries one after the other, each on the IO dispatcher.
     */
    private suspend fun queryPremiumSkuDetails(configuration: BillingConfiguration): List<SkuDetails>? {
        val subResult = withContext(Dispatchers.IO) { querySubs(configuration) }
        val inAppResult = withContext(Dispatchers.IO) { queryInApp(configuration) }

        // if [either result is not null] return a non-null result
        if (subResult != null || inAppResult != null) {
            // Null counts as empty as long as one side answered. For example, subs = [monthly,
            // yearly] and inApp = null give [monthly, yearly]; only when both are null does the
            // caller see null.
            return (subResult ?: emptyList()) + (inAppResult ?: emptyList())
        }

        return null
    }

    /**
     * Parses ISO-8601-style single-unit periods: "P1M" becomes (1, Months) and "P7D" becomes (7,
     * Days). A null or blank input gives null. Anything without a leading P, with an unknown last
     * letter or with a non-integer middle throws. For example, "P1Y2M" leaves "1Y2" in the middle
     * and throws.
     */
    private fun parsePeriod(period: String?): TimePeriod? {
        if (period.isNullOrBlank()) {
            return null
        }

        if (period[0] != 'P') {
            throw IllegalArgumentException("not a valid period $period")
        }

        val unit = when (period[period.length - 1]) {
            'D' -> TimeUnit.Days
            'W' -> TimeUnit.Weeks
            'M' -> TimeUnit.Months
            'Y' -> TimeUnit.Years
            else -> throw IllegalArgumentException("not a valid period $period")
        }

        val value =
            period
                .substring(1, period.length - 1)
                .toIntOrNull() ?: throw IllegalArgumentException("not a valid period $period")

        return TimePeriod(value, unit)
    }

    private fun localizedSubscriptionPeriod(period: String?): TimePeriod? = parsePeriod(period)

    private fun localizedFreeTrialPeriod(period: String?): TimePeriod? = parsePeriod(period)

    override suspend fun updateEloPlus(eloPlus: Boolean): Unit = TODO("not available in Live app")

    /**
     * Missing details for all products, or a missing monthly product, end in IllegalStateException
     * from error(). The yearly and three-month entries are simply null when their details are
     * absent.
     */
    override suspend fun queryBillingProducts(): BillingProducts {
        val configuration = configuration()

        val details = queryPremiumSkuDetails(configuration)
            ?: error("no products found")

        logger.debug {
            "premium sku details: size: ${details.size} configuration: $configuration" +
                details.joinToString(prefix = "\n", separator = "\n") { d ->
                    "= d: ${d.sku} ${d.priceCurrencyCode} ${d.price} ${d.priceAmountMicros} ${d.introductoryPrice} ${d.introductoryPriceAmountMicros} ${d.introductoryPricePeriod} s: ${d.subscriptionPeriod} tp: ${d.freeTrialPeriod}"
                }
        }

        return BillingProducts(
            monthly = details.firstOrNull { it.sku == configuration.monthlyProductId }?.let { subscriptionProduct(it, configuration) }
                ?: error("no monthly product found"),
            yearly = details.firstOrNull { it.sku == configuration.yearlyProductId }?.let { subscriptionProduct(it, configuration) },
            threeMonths = details.firstOrNull { it.sku == configuration.threeMonthsProductId }?.let { subscriptionProduct(it, configuration) },
        )
    }

    /**
     * Maps store details to the domain model. Currency.getInstance throws on an unknown currency
     * code. requireNotNull throws when the period is blank, which subscriptionPeriod prevents for
     * the three-month item by supplying "P3M".
     */
    private fun subscriptionProduct(skuDetails: SkuDetails, configuration: BillingConfiguration): SubscriptionProduct =
        with(skuDetails) {
            SubscriptionProduct(
                id = sku,
                currency = Currency.getInstance(priceCurrencyCode),
                pricingMicros = price,
                pricingMicrosAmount = priceAmountMicros,
                discountPricingMicros = introductoryPrice,
                discountPricingMicrosAmount = introductoryPriceAmountMicros,
                discountPeriod = parsePeriod(introductoryPricePeriod),
                subscriptionPeriod = requireNotNull(
                    localizedSubscriptionPeriod(this@DefaultBillingManager.subscriptionPeriod(skuDetails, configuration))
                ),
                freeTrialPeriod = localizedFreeTrialPeriod(freeTrialPeriod),
                isSubscription = skuDetails.sku != configuration.threeMonthsProductId,
            )
        }

    // fallback in the case of a 3-month one-time payment
    private fun subscriptionPeriod(skuDetails: SkuDetails, configuration: BillingConfiguration): String {
        return when {
            // One-time products report no subscription period, so a fixed three-month period is
            // used instead, which parsePeriod reads as (3, Months).
            skuDetails.sku == configuration.threeMonthsProductId -> "P3M"
            else -> skuDetails.subscriptionPeriod
        }
    }

    /**
     * Returns false when no activity is available or the product id is not in the freshly queried
     * premium details. Otherwise it returns true only if the next purchase update contains the
     * product in PURCHASED or PENDING state.
     */
    override suspend fun becomePremium(
        product: SubscriptionProduct,
        origin: SubscriptionOrigin,
    ): Boolean =
        coroutineScope {
            val activity = get<EloActivity>().activity.value ?: return@coroutineScope false

            logger.debug { "becomePremium subscriptionProduct id: ${product.id}" }

            val configuration = configuration()

            // queryPremiumSkuDetails (not base subscription sku details)
            val skuDetailsList = queryPremiumSkuDetails(configuration)

            val skuDetails = skuDetailsList?.firstOrNull { skuDetails ->
                skuDetails.sku == product.id
            } ?: run {
                logger.debug {
                    "no premium sku details for subscriptionProduct id: ${product.id}"
                }
                return@coroutineScope false
            }

            val params =
                BillingFlowParams
                    .newBuilder()
                    .setSkuDetails(skuDetails)
                    .build()

            // The awaiting child is created before launchBillingFlow, so the update produced by
            // this flow is the emission it is waiting for. A user cancel usually arrives as an
            // empty list, which yields false.
            val result = async { billingFlowResult.first() }

            logger.debug { "becomePremium start launchBillingFlow" }
            // launchBillingFlow needs the main thread and an activity. Its immediate result is
            // only logged, because the outcome is taken from the listener's emission.
            val billingResult = withContext(Dispatchers.Main) { billingClient.launchBillingFlow(activity, params) }
            logger.info { "becomePremium billingResult: ${billingResult.responseCode} ${billingResult.debugMessage}" }

            // The next emission can also come from an unrelated purchase update. In that case the
            // product id check below decides the result.
            val purchases = result.await()

            return@coroutineScope purchases?.any {
                it.skus.contains(product.id) && (it.purchaseState == Purchase.PurchaseState.PURCHASED || it.purchaseState == Purchase.PurchaseState.PENDING)
            }?.also { success ->
                if (success) {
                    events.tryEmit(
                        BillingManager.Event.ProductPurchased(
                            id = product.id,
                            isSubscription = product.isSubscription,
                            origin = origin
                        )
                    )
                }
            } ?: false
        }

    /**
     * Only subscriptions and purchases that contain a three-month id are processed. Other one-time
     * purchases are just logged.
     */
    private suspend fun handlePurchase(purchase: Purchase, isSub: Boolean, threeMonthsProductIds: Collection<String>) {
        if (isSub || purchase.skus.any { threeMonthsProductIds.contains(it) }) {
            // consume expired 3M inApp products
            // IMPORTANT consume expired inApp before check purchase state
            if (purchase.skus.any { threeMonthsProductIds.contains(it) && isInAppExpired(purchase.purchaseTime) }) {
                logger.debug { "consume expired inApp" }
                val consumeParams =
                    ConsumeParams
                        .newBuilder()
                        .setPurchaseToken(purchase.purchaseToken)
                        .build()

                val result = withContext(Dispatchers.IO) {
                    billingClient.consumePurchase(consumeParams)
                }

                logger.debug { "consume inApp ${getBillingResponseCode(result.billingResult.responseCode)}" }
            }

            // PENDING and other non-PURCHASED states are not acknowledged yet. A later check after
            // the state changes handles them.
            if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) {
                logger.debug { "purchase ${purchase.orderId} with state ${purchase.purchaseState} is not purchased, skip acknowledge" }
                return
            }

            // acknowledge order
            logger.debug { "acknowledge isAcknowledged ${purchase.orderId} ${purchase.isAcknowledged}" }
            // Already acknowledged purchases need no call. The check uses the purchase object as
            // it was fetched, so it does not reflect a consume done just above.
            if (purchase.isAcknowledged) {
                return
            }

            val params =
                AcknowledgePurchaseParams
                    .newBuilder()
                    .setPurchaseToken(purchase.purchaseToken)

            val result = withContext(Dispatchers.IO) { billingClient.acknowledgePurchase(params.build()) }

            logger.debug { "acknowledge result ${purchase.orderId} responseCode:${getBillingResponseCode(result.responseCode)}" }
        } else {
            logger.debug { "purchase ${purchase.orderId} is not inApp 3M" }
        }
    }

    /**
     * Public entry point: waits for an OK connection, then runs the full check. doCheckPurchases
     * itself does not wait, because the listener only fires on a connected client.
     */
    override suspend fun checkPurchases() {
        withContext(Dispatchers.IO) {
            awaitConnected()
            doCheckPurchases()
        }
    }

    /**
     * Queries active subscriptions, active one-time purchases and one-time purchase history,
     * processes each purchase, then emits one EloPlusUpdated with the combined premium flag.
     */
    internal suspend fun doCheckPurchases(): Unit = withContext(Dispatchers.IO) {
        val configuration = configuration()

        val subResult = billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS)
        val inAppResult = billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP)
        val historyResult = billingClient.queryPurchaseHistory(BillingClient.SkuType.INAPP)

        // All three queries must succeed. If any fails, the counts are logged and no event is
        // emitted, so listeners keep their previous premium state rather than being downgraded.
        if (subResult.billingResult.responseCode != BillingClient.BillingResponseCode.OK
            || inAppResult.billingResult.responseCode != BillingClient.BillingResponseCode.OK
            || historyResult.billingResult.responseCode != BillingClient.BillingResponseCode.OK
        ) {
            logger.warn {
                "sub found purchases ${getBillingResponseCode(subResult.billingResult.responseCode)} count:${subResult.purchasesList.size}\n" +
                    "inApp found purchases ${getBillingResponseCode(inAppResult.billingResult.responseCode)} count:${inAppResult.purchasesList.size}\n" +
                    "history found purchases ${getBillingResponseCode(historyResult.billingResult.responseCode)} count:${historyResult.purchaseHistoryRecordList?.size}"
            }
            return@withContext
        }

        logger.debug {
            "sub found purchases count:${subResult.purchasesList.size} =>" +
                subResult
                    .purchasesList
                    .joinToString(separator = "\n", prefix = "\n") { purchase ->
                        "sub purchase orderId ${purchase.orderId} productId:${purchase.skus.joinToString()} purchaseState:${purchase.purchaseState} purchaseTime:${purchase.purchaseTime} acknowledged:${purchase.isAcknowledged}"
                    } +
                "\ninApp found purchases count:${inAppResult.purchasesList.size} =>" +
                inAppResult
                    .purchasesList
                    .joinToString(separator = "\n", prefix = "\n") { purchase ->
                        "inApp purchase orderId ${purchase.orderId} productId:${purchase.skus.joinToString()} purchaseState:${purchase.purchaseState} purchaseTime:${purchase.purchaseTime} acknowledged:${purchase.isAcknowledged}"
                    }
        }

        // Collects every configured ThreeMonths product id into a set. With DefaultConfiguration
        // this holds two ids, an old one and a v2 one.
        val threeMonthsProductIds = configuration.products.mapNotNullTo(HashSet()) { product ->
            if (product.type == ProductType.ThreeMonths) product.productId else null
        }

        // Subscriptions are handled with isSub = true so they are always acknowledged when
        // purchased, whatever their product id.
        subResult.purchasesList.forEach { purchase ->
            handlePurchase(purchase, true, threeMonthsProductIds)
        }

        inAppResult.purchasesList.forEach { purchase ->
            handlePurchase(purchase, false, threeMonthsProductIds)
        }

        // check sub is PURCHASED or PENDING
        val isSubscriptionActive = subResult.purchasesList.any {
            it.purchaseState == Purchase.PurchaseState.PURCHASED || it.purchaseState == Purchase.PurchaseState.PENDING
        }

        // 3M inApp products found in the purchase history
        val isEloPlusProductFromHistory = checkInAppPurchaseHistory(historyResult.purchaseHistoryRecordList, threeMonthsProductIds)

        val isEloPlusProduct = checkInAppPurchase(inAppResult.purchasesList, threeMonthsProductIds)

        // The user counts as premium if any source holds: an active or pending subscription, a
        // valid three-month item still owned, or a three-month purchase in history made within the
        // last 92.25 days.
        val isUserPremium =
            isSubscriptionActive || isEloPlusProduct || isEloPlusProductFromHistory

        events.tryEmit(BillingManager.Event.EloPlusUpdated(isUserPremium))
    }

    /**
     * True if any owned three-month item is PURCHASED or PENDING and not expired. Items outside
     * the three-month ids are ignored, as are other states.
     */
    private fun checkInAppPurchase(
        inAppPurchases: List<Purchase>,
        threeMonthsProductIds: Collection<String>,
    ): Boolean = inAppPurchases
        .filter {
            // filter out all products that are not 'Elo 3 Months' inApp products
            it.skus.any { threeMonthsProductIds.contains(it) }
        }
        .filter { purchase ->
            logger.debug { "inApp purchase orderId ${purchase.orderId} is acknowledged:${purchase.isAcknowledged}, purchaseState:${purchase.purchaseState} (1 is PURCHASED, 2 is PENDING), isExpired:${isInAppExpired(purchase.purchaseTime)}" }
            purchase.purchaseState == Purchase.PurchaseState.PURCHASED || purchase.purchaseState == Purchase.PurchaseState.PENDING
        }.any { purchase ->
            !isInAppExpired(purchase.purchaseTime)
        }

    /**
     * History records carry no state, so only the product id and purchase time count. A null
     * history list counts as empty and gives false.
     */
    private fun checkInAppPurchaseHistory(
        inAppPurchases: List<PurchaseHistoryRecord>?,
        threeMonthsProductIds: Collection<String>,
    ): Boolean {
        return inAppPurchases.orEmpty()
            .filter {
                // filter out all products that are not 3 Months products
                it.skus.any { threeMonthsProductIds.contains(it) }
            }
            .any { record ->
                logger.debug {
                    "history purchase productId:${record.skus.joinToString()}, purchaseTime:${record.purchaseTime}, isExpired:${
                        isInAppExpired(
                            record.purchaseTime
                        )
                    }"
                }
                !isInAppExpired(record.purchaseTime)
            }
    }

    // A purchase counts as expired if it lies in the future or more than 92.25 days in the past
    private fun isInAppExpired(purchaseTimeMsecs: Long): Boolean {
        // EloClock supplies the current time, so the expiry decision follows that clock rather
        // than the system clock directly.
        val currentMoment = EloClock.currentTimeMillis().milliseconds
        val expirationTime = 92.25.days
        val purchaseTime = purchaseTimeMsecs.milliseconds
        // Example: with now at day 100, a purchase at day 20 is not expired (100 is not greater
        // than 112.25), a purchase at day 5 is expired (100 > 97.25), and a time after now also
        // counts as expired.
        return purchaseTime > currentMoment ||
                currentMoment > purchaseTime + expirationTime // max allowed ago
    }

    private fun getSkuType(type: ShopProductIdentifier.Type) =
        when (type) {
            ShopProductIdentifier.Type.InApp -> BillingClient.SkuType.INAPP
            ShopProductIdentifier.Type.Subscription -> BillingClient.SkuType.SUBS
        }

    /**
     * Suspends until the latest or a future status is OK. It can wait indefinitely while the
     * client stays disconnected, and it has no timeout of its own.
     */
    private suspend fun awaitConnected() {
        billingClientStatus.first {
            it == BillingClient.BillingResponseCode.OK
        }
    }

    /**
     * Splits identifiers by type, queries each group separately, and maps each result back to the
     * first identifier with the same id. Details that match no identifier are dropped, and an
     * empty group makes no query.
     */
    override suspend fun queryProducts(productIdentifiers: Collection<ShopProductIdentifier>): List<ShopProduct> {
        awaitConnected()

        val inAppProductIds = productIdentifiers
            .filter { it.type == ShopProductIdentifier.Type.InApp }
            .map { it.id }

        val subProductIds = productIdentifiers
            .filter { it.type == ShopProductIdentifier.Type.Subscription }
            .map { it.id }

        val inAppSkuDetails = querySkuDetails(inAppProductIds, BillingClient.SkuType.INAPP)
        val subSkuDetails = querySkuDetails(subProductIds, BillingClient.SkuType.SUBS)

        return (inAppSkuDetails + subSkuDetails).mapNotNull { details ->
            productIdentifiers.firstOrNull { it.id == details.sku }?.let { p ->
                ShopProduct(
                    identifier = p,
                    currency = Currency.getInstance(details.priceCurrencyCode),
                    pricingMicros = details.price,
                    pricingMicrosAmount = details.priceAmountMicros,
                )
            }
        }
    }

    /**
     * An empty id list returns an empty list without calling the client. A null details list from
     * the client also becomes empty.
     */
    private suspend fun querySkuDetails(skus: List<String>, skuType: String): List<SkuDetails> {
        if (skus.isEmpty()) {
            return emptyList()
        }

        val params =
            SkuDetailsParams
                .newBuilder()
                .setSkusList(skus)
                .setType(skuType)
                .build()

        return billingClient
            .querySkuDetails(params)
            .skuDetailsList.orEmpty()
    }

    /**
     * Returns null when there is no activity, when the store has no details for the id, or when
     * the next purchase update contains no purchase for that id, as with a cancel.
     */
    override suspend fun buyProduct(identifier: ShopProductIdentifier): ShopPurchase? {
        awaitConnected()

        val activity = get<EloActivity>().activity.value ?: return null

        val skuType = getSkuType(identifier.type)
        val skuDetails = querySkuDetails(listOf(identifier.id), skuType).firstOrNull()
            ?: return null

        val params =
            BillingFlowParams
                .newBuilder()
                .setSkuDetails(skuDetails)
                .build()

        return coroutineScope {
            // Created before the flow is launched, in the same way as in becomePremium, so the
            // update from this flow is the one awaited.
            val result = async { billingFlowResult.first() }

            withContext(Dispatchers.Main) { billingClient.launchBillingFlow(activity, params) }

            result.await()
                .firstOrNull { it.skus.contains(identifier.id) }
                ?.let { purchase ->
                    ShopPurchase(
                        identifier = identifier,
                        orderId = purchase.orderId,
                        token = purchase.purchaseToken,
                    )
                }
        }
    }

    /**
     * Finds the current purchase with the same orderId among purchases of the identifier's type
     * and consumes it by its token. It returns false when the purchase is not found, and otherwise
     * true only for an OK response.
     */
    override suspend fun acknowledgePurchase(purchase: ShopPurchase): Boolean {
        logger.debug {
            "startAcknowledge purchase ${purchase.orderId} productId:${purchase.identifier.id} productType:${purchase.identifier.type}"
        }
        awaitConnected()

        val token = getSkuType(purchase.identifier.type)
        val purchases = billingClient
            .queryPurchasesAsync(token)
            .purchasesList

        val acknowledgePurchase = purchases
            .firstOrNull { it.orderId == purchase.orderId } ?: run {
            logger.debug {
                "purchase ${purchase.orderId} not found shouldBeAcknowledged:false"
            }
            return false
        }

        val params =
            ConsumeParams
                .newBuilder()
                .setPurchaseToken(acknowledgePurchase.purchaseToken)
                .build()

        val responseCode = withContext(Dispatchers.IO) {
            billingClient.consumePurchase(params)
        }.billingResult.responseCode

        logger.debug {
            "acknowledge purchase ${purchase.orderId} responseCode:${getBillingResponseCode(responseCode)}"
        }

        return responseCode == BillingClient.BillingResponseCode.OK
    }

    /**
     * Lists current purchases of the given type that are not acknowledged. The first sku of each
     * purchase becomes its identifier, so any further skus on a multi-item purchase are not
     * represented.
     */
    override suspend fun queryNotAcknowledgedPurchases(type: ShopProductIdentifier.Type): List<ShopPurchase> {
        awaitConnected()

        val token = getSkuType(type)
        return billingClient
            .queryPurchasesAsync(token)
            .purchasesList
            .filter { !it.isAcknowledged }
            .map { purchase ->
                val identifier = ShopProductIdentifier(
                    id = purchase.skus.first(),
                    type = type,
                )
                ShopPurchase(
                    identifier = identifier,
                    orderId = purchase.orderId,
                    token = purchase.purchaseToken,
                )
            }
    }

    private companion object {
        /**
         * Used whenever the remote configuration is blank or cannot be deserialized. It lists each
         * plan type twice, and three entries pass an extra true flag.
         */
        val DefaultConfiguration = BillingConfiguration(
            listOf(
                BillingConfiguration.Product("elo_premium_1_month_v2", ProductType.Monthly, true),
                BillingConfiguration.Product("elo_premium_1_year_v2", ProductType.Yearly, true),
                BillingConfiguration.Product("elo_premium_3_months_v2", ProductType.ThreeMonths, true),
                BillingConfiguration.Product("elo_premium_1_month", ProductType.Monthly),
                BillingConfiguration.Product("elo_premium_1_year", ProductType.Yearly),
                BillingConfiguration.Product("elo_premium_3_months", ProductType.ThreeMonths),
            )
        )
    }
}
