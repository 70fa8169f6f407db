/*
 * Implements the billing product repository by combining a shop data source, a remote asset data
 * source and a local product data source. Paywalls, remote products, asset actions and holdings
 * are read through one Store5 store. Its fetcher calls the shop or remote source, and its source
 * of truth writes to and streams from the local data source. Paywalls returned to callers join
 * shop paywall products with remote products and are kept per paywall type as Deferred values.
 * Purchases, access status, code redemption and transactions go straight to the data sources,
 * while status changes and completed purchases are published on the events flow.
 */
package com.obledex.app.billing.data.repository

import com.obledex.app.billing.data.datasource.ShopDataSource
import com.obledex.app.billing.data.datasource.local.LocalProductDataSource
import com.obledex.app.billing.data.datasource.remote.RemoteAssetDataSource
import com.obledex.app.billing.data.models.RemoteProduct
import com.obledex.app.billing.data.models.RemoteTransaction
import com.obledex.app.billing.data.models.RemoteTransactionSelector
import com.obledex.app.billing.data.models.ShopPaywall
import com.obledex.app.billing.data.models.ShopPurchase
import com.obledex.app.billing.domain.models.AccessLevel
import com.obledex.app.billing.domain.models.AccessStatus
import com.obledex.app.billing.domain.models.Asset
import com.obledex.app.billing.domain.models.AssetAction
import com.obledex.app.billing.domain.models.AssetActionId
import com.obledex.app.billing.domain.models.AssetProduct
import com.obledex.app.billing.domain.models.Holding
import com.obledex.app.billing.domain.models.Paywall
import com.obledex.app.billing.domain.models.PaywallType
import com.obledex.app.billing.domain.models.Product
import com.obledex.app.billing.domain.models.ShopProductIdentifier
import com.obledex.app.billing.domain.models.SubscriptionPeriod
import com.obledex.app.billing.domain.models.SubscriptionProduct
import com.obledex.app.billing.domain.models.TimePeriod
import com.obledex.app.billing.domain.models.TimeUnit
import com.obledex.app.billing.domain.models.Transaction
import com.obledex.app.billing.domain.models.TransactionSelector
import com.obledex.app.billing.domain.models.TransactionType
import com.obledex.app.billing.domain.models.emptyAssets
import com.obledex.app.billing.domain.repository.ProductRepository
import com.obledex.app.core.application.ApplicationScope
import com.obledex.app.core.components.navigator.SubscriptionOrigin
import com.obledex.app.core.coroutines.EventChannel
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Logger
import com.obledex.app.core.utils.AgingLruCache
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import org.mobilenativefoundation.store.store5.Fetcher
import org.mobilenativefoundation.store.store5.SourceOfTruth
import org.mobilenativefoundation.store.store5.Store
import org.mobilenativefoundation.store.store5.StoreBuilder
import org.mobilenativefoundation.store.store5.StoreReadRequest
import org.mobilenativefoundation.store.store5.impl.extensions.get

class DefaultProductRepository(
    private val remoteAssetDataSource: RemoteAssetDataSource,
    private val shopDataSource: ShopDataSource,
    private val applicationScope: ApplicationScope,
    private val localProductDataSource: LocalProductDataSource
) :
    ProductRepository {

    private val logger: Logger = EloLogger()

    /**
     * Stores the Deferred built in getPaywalls rather than the finished Paywall, keyed by paywall
     * type and constructed with 50 and a four-hour duration. Because getPaywall catches its own
     * errors, a stored Deferred completes with null on failure instead of throwing.
     */
    internal val paywallCache = AgingLruCache<PaywallType, Deferred<Paywall?>>(50, 4.toDuration(DurationUnit.HOURS))

    /**
     * Receives access status updates forwarded from the shop source in init, and also status
     * updates from buyProduct and restorePurchases. It also carries a Purchase event for each
     * acknowledged purchase.
     */
    override val events: MutableSharedFlow<ProductRepository.Event> = EventChannel()

    /**
     * There is one store for four key kinds. The fetcher's result always passes through the writer
     * into the local data source, and readers only ever see what the reader streams from that
     * local source.
     */
    internal val store: Store<ProductStoreKey, ProductStoreData> =
        StoreBuilder.from<ProductStoreKey, ProductStoreData, ProductStoreData>(
            fetcher = Fetcher.of { key ->
                when (key) {
                    is ProductStoreKey.ShopPaywall -> {
                        // Asks the shop for a one-element list and picks that type's entry, so the
                        // wrapped paywall is null when the shop returns nothing for the type.
                        logger.debug { "fetching shop paywall ${key.type}" }
                        ProductStoreData.ShopPaywallData(
                            key.type,
                            shopDataSource
                                .getPaywalls(listOf(key.type))[key.type]
                        ).also { logger.debug { "fetched shop paywall ${key.type}" } }
                    }

                    is ProductStoreKey.RemoteProducts -> {
                        logger.debug { "fetching remote products" }
                        ProductStoreData.RemoteProductsData(remoteAssetDataSource.getProductsData().products)
                    }

                    is ProductStoreKey.AssetActions -> {
                        logger.debug { "fetching remote asset actions" }
                        // Returns raw RemoteActionsData, whereas the reader for the same key
                        // produces AssetActionsData. The writer converts between the two, so the
                        // cast to AssetActionsData in queryActions and streamActions only succeeds
                        // on data read back from local storage.
                        ProductStoreData.RemoteActionsData(remoteAssetDataSource.getActions())
                    }

                    is ProductStoreKey.Holdings -> {
                        logger.debug { "fetching remote holdings" }
                        ProductStoreData.HoldingsData(remoteAssetDataSource.getHoldings())
                    }
                }
            },
            sourceOfTruth = SourceOfTruth.of(
                reader = { key ->
                    when (key) {
                        is ProductStoreKey.ShopPaywall -> {
                            // A null from the local stream stays null instead of becoming an empty
                            // data object, so the store sees the key as having no stored value.
                            localProductDataSource.streamShopPaywallByType(key.type).map {
                                it?.let { ProductStoreData.ShopPaywallData(key.type, it) }
                            }
                        }

                        is ProductStoreKey.RemoteProducts -> {
                            localProductDataSource.streamRemoteProducts().map {
                                it?.let { ProductStoreData.RemoteProductsData(it) }
                            }
                        }

                        is ProductStoreKey.AssetActions -> {
                            localProductDataSource.streamAssetActions().map {
                                it?.let { ProductStoreData.AssetActionsData(it) }
                            }
                        }

                        is ProductStoreKey.Holdings -> {
                            localProductDataSource.streamHoldings().map {
                                it?.let { ProductStoreData.HoldingsData(it) }
                            }
                        }
                    }
                },
                writer = { _, value ->
                    when (value) {
                        is ProductStoreData.ShopPaywallData -> {
                            logger.debug { "writing shop paywall ${value.type}" }
                            // A paywall that the shop did not return is stored as a ShopPaywall
                            // with no products rather than skipped.
                            localProductDataSource.putShopPaywall(
                                value.type,
                                value.paywall ?: ShopPaywall(emptyList())
                            )
                        }

                        is ProductStoreData.RemoteProductsData -> {
                            logger.debug { "writing remote products" }
                            localProductDataSource.putRemoteProducts(value.products)
                        }

                        is ProductStoreData.RemoteActionsData -> {
                            logger.debug { "mapping and writing remote asset actions" }
                            localProductDataSource.putAssetActions(
                                value.actions.mapNotNull {
                                    // Action ids that AssetActionId does not recognise are dropped
                                    // here, so they never reach local storage or callers.
                                    val actionId =
                                        AssetActionId.valueOfId(it.actionId) ?: return@mapNotNull null
                                    AssetAction(actionId, it.assets, it.client, it.applicable)
                                }
                            )
                        }

                        is ProductStoreData.HoldingsData -> {
                            logger.debug { "writing holdings" }
                            localProductDataSource.putHoldings(value.holdings)
                        }

                        is ProductStoreData.AssetActionsData -> localProductDataSource.putAssetActions(value.actions)
                    }
                },
                delete = { key -> localProductDataSource.deleteStoreKey(key.toLocal()) }
            )
        ).build()

    /**
     * Collectors launched here run in the application scope, so they outlive any single caller and
     * do not depend on the order of the repository's other calls.
     */
    init {
        // forward subscription update status which is retrieved from shop data source
        shopDataSource.events
            .filterIsInstance<ShopDataSource.Event.AccessStatusUpdated>()
            .onEach { event ->
                events.tryEmit(ProductRepository.Event.AccessStatusUpdated(event.accessStatus))
            }
            .launchIn(applicationScope)
        // Pushed holding changes go straight to local storage, and streamHoldings readers then see
        // them through the store's reader.
        remoteAssetDataSource.observeHoldingUpdated()
            .onEach { holding ->
                logger.debug { "OnHoldingUpdated: $holding" }
                localProductDataSource.updateHolding(holding)
            }
            .launchIn(applicationScope)
        remoteAssetDataSource.observeAssetActionApplied()
            .onEach { assetAction ->
                logger.debug { "OnAssetActionApplied: $assetAction" }
                // An applied action whose id is unknown ends this event early through
                // return@onEach, so local storage is left untouched for it.
                localProductDataSource.updateAssetAction(
                    AssetAction(
                        AssetActionId.valueOfId(assetAction.actionId) ?: return@onEach,
                        assetAction.assets,
                        assetAction.client,
                        assetAction.applicable
                    )
                )
            }
            .onCompletion {
                logger.debug("OnAssetActionApplied: completed")
            }
            .launchIn(applicationScope)
        applicationScope.launch {
            // The paywall for every type is loaded with an empty remote product list and the
            // result is discarded. This fills the store and local storage with shop paywalls but
            // does not add entries to paywallCache.
            PaywallType.entries.forEach {
                launch {
                    // preload paywalls
                    getPaywall(it, emptyList())
                }
            }
            // preload products cache
            launch { queryRemoteProducts() }
            // preload access status
            launch { queryAccessStatus() }
            // The preloads run as separate child coroutines, so they proceed concurrently and a
            // failure in one does not wait on the others.
            launch { getHoldings(false) }
        }
    }

    /**
     * Reads through the store, using stored data or fetching it. An empty list stands in when the
     * data is absent or is not RemoteProductsData.
     */
    internal suspend fun queryRemoteProducts(): List<RemoteProduct> =
        (store.get(ProductStoreKey.RemoteProducts) as? ProductStoreData.RemoteProductsData)?.products
            ?: emptyList()

    override suspend fun getPaywalls(
        paywallTypes: Collection<PaywallType>,
        track: Boolean
    ): Map<PaywallType, Paywall> {
        // Remote products are queried once and shared by every requested type. Each uncached type
        // gets its own async load, and all of them are awaited together inside this scope.
        val paywalls = coroutineScope {
            // query remote products from cache
            val remoteProducts: List<RemoteProduct> = queryRemoteProducts()

            // A null from the cache lookup drops that type, and a null paywall is removed by
            // filterNotNull afterward. As a result, the returned map can have fewer entries than
            // the requested types.
            paywallTypes
                .mapNotNull { type ->
                    paywallCache.get(type) { async { getPaywall(type, remoteProducts) } }
                }
                .awaitAll()
        }.filterNotNull()
        // Show events are logged only for paywalls actually returned, one per paywall, and only
        // when track is set.
        if (track) {
            paywalls.forEach {
                shopDataSource.logShowPaywall(it.type)
            }
        }
        // Duplicate types in the input collapse to one map entry per type.
        return paywalls.associateBy { it.type }
    }

    /**
     * Returns null when the store has no paywall data or when any error is thrown. The error is
     * logged rather than propagated, so callers and the cached Deferred never fail with it.
     */
    internal suspend fun getPaywall(
        type: PaywallType,
        remoteProducts: List<RemoteProduct>
    ): Paywall? =
        try {
            (store.get(ProductStoreKey.ShopPaywall(type)) as? ProductStoreData.ShopPaywallData)?.paywall
                ?.let {
                    mapShopPaywall(type, it, remoteProducts)
                }
        } catch (e: Throwable) {
            logger.error(e) { "unable to get paywall $type" }
            null
        }

    private fun mapShopPaywall(
        type: PaywallType,
        shopPaywall: ShopPaywall,
        remoteProducts: List<RemoteProduct>
    ): Paywall {
        // Each shop product is mapped according to the paywall type's asset. Every EloPlus product
        // is kept, but any other product is kept only when a remote product has a matching shop
        // identifier.
        val products = shopPaywall.products.mapNotNull { shopProduct ->
            when (type.asset) {
                Asset.EloPlus -> {
                    // A missing shop period is treated as three months. For example, a product
                    // with no period is classed as ThreeMonths below.
                    val eloPlusSubscriptionPeriod = shopProduct.subscriptionPeriod
                            ?: TimePeriod(3, TimeUnit.Months)
                    val remoteProduct = remoteProducts.firstOrNull { product ->
                        product.shopIdentifier == shopProduct.identifier.id
                    }
                    // For EloPlus the remote match is optional. Without one, assets fall back to
                    // emptyAssets, the access level falls back to Premium when the type has none,
                    // and the subscription flag follows the shop identifier type.
                    SubscriptionProduct(
                        shopProduct.identifier.id,
                        when {
                            // Any year-based period counts as Yearly whatever its count, and three
                            // months counts as ThreeMonths. Everything else falls to Monthly, for
                            // example six months or one week.
                            eloPlusSubscriptionPeriod.unit == TimeUnit.Years -> SubscriptionPeriod.Yearly
                            eloPlusSubscriptionPeriod.unit == TimeUnit.Months
                                    && eloPlusSubscriptionPeriod.numberOfUnits == 3 ->
                                SubscriptionPeriod.ThreeMonths
                            else -> SubscriptionPeriod.Monthly
                        },
                        shopProduct.price,
                        shopProduct.currency,
                        shopProduct.priceAmountMicros,
                        eloPlusSubscriptionPeriod,
                        shopProduct.freeTrialPeriod,
                        shopProduct.introductoryDiscount,
                        shopProduct.identifier.type == ShopProductIdentifier.Type.Subscription,
                        remoteProduct?.assets ?: emptyAssets,
                        type.accessLevel ?: AccessLevel.Premium,
                        shopProduct.identifier
                    )
                }

                else -> {
                    val remoteProduct = remoteProducts.firstOrNull { product ->
                        product.shopIdentifier == shopProduct.identifier.id
                    } ?: return@mapNotNull null
                    // Non-EloPlus products take their product id, assets and tags from the remote
                    // product, but their price and currency from the shop product.
                    AssetProduct(
                        remoteProduct.productId,
                        shopProduct.identifier,
                        shopProduct.price,
                        shopProduct.currency,
                        shopProduct.priceAmountMicros,
                        assets = remoteProduct.assets,
                        tags = remoteProduct.tags
                    )
                }
            }
        }
        // The remote config is carried over from the shop paywall unchanged.
        return Paywall(type, products, shopPaywall.remoteConfig)
    }

    override suspend fun queryActions(actionIds: Collection<AssetActionId>, fresh: Boolean): List<AssetAction> {
        // An empty id collection returns immediately without touching the store.
        if (actionIds.isEmpty()) return emptyList()
        // Reads all stored actions and keeps only those whose id is in actionIds. An empty list is
        // returned when the store data is missing or is not AssetActionsData.
        return (store.get(
            ProductStoreKey.AssetActions,
        ) as? ProductStoreData.AssetActionsData)?.actions?.filter { it.actionId in actionIds } ?: emptyList()
    }

    /**
     * Each store response becomes a list, and responses without data map to an empty list.
     * Collectors can therefore see empty emissions before real data arrives.
     */
    override fun streamActions(refresh: Boolean): Flow<List<AssetAction>> =
        store.stream(
            StoreReadRequest.cached(
                ProductStoreKey.AssetActions,
                refresh
            )
        ).map {
            (it.dataOrNull() as? ProductStoreData.AssetActionsData)?.actions ?: emptyList()
        }

    override suspend fun buyProduct(
        product: Product,
        origin: SubscriptionOrigin?
    ): Boolean {
        // An unacknowledged earlier purchase with the same identifier is reused and acknowledged
        // instead of starting a new purchase flow.
        val openPurchases = shopDataSource.queryNotAcknowledgedPurchases(product.shopIdentifier.type)
        val openPurchase = openPurchases.find { it.identifier == product.shopIdentifier }
        // A null from the shop's buy flow ends the call with false before any acknowledgement or
        // event.
        val acknowledgedPurchase: ShopPurchase = openPurchase
            ?: shopDataSource.buyProduct(product.shopIdentifier)
            ?: return false // if buy product aborted
        shopDataSource.acknowledgePurchase(acknowledgedPurchase)
        // if successfully acknowledged
        events.tryEmit(
            ProductRepository.Event.Purchase(
                identifier = acknowledgedPurchase.identifier,
                origin = origin ?: SubscriptionOrigin.AllLeaderboards, // fallback for other purchases
                orderId = acknowledgedPurchase.orderId,
                purchaseToken = acknowledgedPurchase.purchaseToken,
                purchaseTime = acknowledgedPurchase.purchaseTime,
                signature = acknowledgedPurchase.signature,
                priceAmountMicros = product.priceAmountMicros,
                currency = product.currency
            )
        )
        // Only subscription purchases re-query access status, and that query runs after
        // acknowledgement so the emitted status can include the new purchase.
        if (product is SubscriptionProduct) {
            events.tryEmit(
                ProductRepository.Event.AccessStatusUpdated(
                    accessStatus = queryAccessStatus() // also trigger subscription status
                )
            )
        }
        return true
    }

    /**
     * Returns stored holdings, fetching them if the store has none. An empty list is returned when
     * the data is missing or is not HoldingsData.
     */
    override suspend fun getHoldings(fresh: Boolean): List<Holding> =
        (store.get(
            ProductStoreKey.Holdings,
        ) as? ProductStoreData.HoldingsData)?.holdings ?: emptyList()

    override suspend fun applyAction(actionId: AssetActionId, purpose: String?): AssetAction? {
        // The action must already be known to the store, and unknown actions return null without a
        // remote call.
        val action = queryActions(listOf(actionId)).firstOrNull() ?: return null
        // Actions not marked client are not applied remotely here. The stored action is looked up
        // again and returned.
        if (!action.client) {
            // if not client only action, do fresh query
            return queryActions(listOf(actionId), true).firstOrNull()
        }
        // For client actions, a null remote result yields null. Otherwise the caller's actionId is
        // combined with the remote assets and flags, and the result is not written to local
        // storage here.
        val remoteAction = remoteAssetDataSource.applyAction(actionId.id, purpose) ?: return null
        return AssetAction(actionId, remoteAction.assets, remoteAction.client, remoteAction.applicable)
    }

    override suspend fun redeemCode(code: String): Map<Asset, Long> =
        remoteAssetDataSource.redeemCode(code)

    override suspend fun queryPurchases(identifiers: Collection<ShopProductIdentifier>): Map<ShopProductIdentifier, List<ShopPurchase>> =
        shopDataSource.queryPurchases(identifiers)

    override fun streamHoldings(refresh: Boolean): Flow<List<Holding>> = store.stream(
        StoreReadRequest.cached(
            ProductStoreKey.Holdings,
            refresh
        )
    ).map {
        (it.dataOrNull() as? ProductStoreData.HoldingsData)?.holdings ?: emptyList()
    }

    override suspend fun getTransactions(selectors: Collection<TransactionSelector>): List<Transaction> =
        remoteAssetDataSource.getTransactions(selectors.mapNotNull {
            // Only Unseen and Latest selectors are translated, and any other selector kind is
            // dropped from the request.
            when (it) {
                is TransactionSelector.Unseen -> RemoteTransactionSelector.Unseen()
                is TransactionSelector.Latest -> RemoteTransactionSelector.Latest(
                    limit = it.limit,
                    after = when (val after = it.after) {
                        // A missing paging cursor stays null. A present cursor copies its
                        // transaction id and date into the remote paging form.
                        null -> null
                        else -> RemoteTransactionSelector.Latest.Paging(
                            transactionId = after.transactionId,
                            date = after.date
                        )
                    }
                )
                else -> null
            }
        }).map {
            mapRemoteTransaction(it)
        }

    /**
     * The raw type string is resolved through TransactionType.valueOfId, and the other fields are
     * copied unchanged.
     */
    internal fun mapRemoteTransaction(remoteTransaction: RemoteTransaction): Transaction =
        Transaction(
            remoteTransaction.transactionId,
            TransactionType.valueOfId(remoteTransaction.type),
            remoteTransaction.subtype,
            remoteTransaction.date,
            remoteTransaction.assets,
            remoteTransaction.unseen
        )

    override suspend fun markTransactionsAsSeen(transactionIds: Collection<String>) {
        // An empty id collection skips the remote call entirely.
        if (transactionIds.isEmpty()) return
        remoteAssetDataSource.markTransactionsAsSeen(transactionIds)
    }

    /**
     * Every pushed remote transaction is mapped the same way as the results of getTransactions.
     */
    override fun observeTransactions(): Flow<Transaction> =
        remoteAssetDataSource.observeTransactions().map {
            mapRemoteTransaction(it)
        }

    override suspend fun queryAccessStatus(): AccessStatus =
        shopDataSource.queryAccessStatus()

    override suspend fun restorePurchases() {
        shopDataSource.restorePurchases()
        // Access status is queried only after the restore completes, so the emitted status
        // reflects the restored purchases.
        events.tryEmit(ProductRepository.Event.AccessStatusUpdated(shopDataSource.queryAccessStatus()))
    }

    override suspend fun logout() {
        shopDataSource.logout()
    }
}
