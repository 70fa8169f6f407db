/*
 * Declares the wire contract for the billing session API: which payload class goes with each named
 * command sent and each named event received. The payload classes are Moshi-generated data
 * classes. `initMoshi` registers them through the shared default setup. It then adds a polymorphic
 * adapter, so transaction selectors carry a "type" field naming their subtype.
 */
package com.obledex.app.billing.data.datasource.remote

import com.obledex.app.billing.data.models.RemoteAction
import com.obledex.app.billing.data.models.RemoteProductsData
import com.obledex.app.billing.data.models.RemoteTransaction
import com.obledex.app.billing.data.models.RemoteTransactionSelector
import com.obledex.app.billing.domain.models.Asset
import com.obledex.app.billing.domain.models.Holding
import com.obledex.app.core.json.PolymorphicJsonAdapterFactory
import com.obledex.app.core.session.api.RemoteSessionApi
import com.obledex.app.core.session.api.defaultInitMoshi
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonClass
import com.squareup.moshi.Moshi

/**
 * A singleton, so there is one schema for the whole app, handed to the session layer through the
 * `RemoteSessionApi` members.
 */
object RemoteAssetApi : RemoteSessionApi {
    /**
     * Keys are the enum constant names, so renaming a `CommandName` constant changes the string
     * used on the wire. The getter builds a new map on every access. `GetProducts` and
     * `GetHoldings` have no entry in this map.
     */
    override val commandDataMap: Map<String, Class<*>>
        get() = mapOf(
            CommandName.ProcessPayment.name to ProcessPaymentData::class.java,
            CommandName.GetAssetActions.name to GetAssetActionsData::class.java,
            CommandName.ApplyAssetAction.name to ApplyAssetActionData::class.java,
            CommandName.RedeemCode.name to RedeemCodeData::class.java,
            CommandName.GetTransactions.name to GetTransactionsData::class.java,
            CommandName.MarkTransactionsAsSeen.name to MarkTransactionsAsSeenData::class.java,
        )

    /**
     * Maps each incoming event name to the class its data is parsed into. `Products` uses
     * `RemoteProductsData` from the models package rather than a class nested here.
     */
    override val eventDataMap: Map<String, Class<*>>
        get() = mapOf(
            EventName.Products.name to RemoteProductsData::class.java,
            EventName.Holdings.name to HoldingsData::class.java,
            EventName.HoldingsUpdated.name to HoldingsUpdatedData::class.java,
            EventName.CodeRedeemed.name to CodeRedeemedData::class.java,
            EventName.AssetActions.name to AssetActionsData::class.java,
            EventName.AssetActionApplied.name to AssetActionAppliedData::class.java,
            EventName.Transactions.name to TransactionsData::class.java,
        )

    /**
     * Lists every command name, including the two that have no payload class in `commandDataMap`.
     */
    enum class CommandName {
        ProcessPayment,
        GetProducts,
        GetHoldings,
        GetAssetActions,
        ApplyAssetAction,
        RedeemCode,
        GetTransactions,
        MarkTransactionsAsSeen,
    }

    @JsonClass(generateAdapter = true)
    data class ProcessPaymentData(
        val productId: String,
        val transactionId: String,
    )

    @JsonClass(generateAdapter = true)
    data class GetAssetActionsData(
        val timezoneOffset: Int,
    )

    /**
     * `purpose` defaults to null, so callers may omit it.
     */
    @JsonClass(generateAdapter = true)
    data class ApplyAssetActionData(
        val actionId: String,
        val timezoneOffset: Int,
        val purpose: String? = null,
    )

    @JsonClass(generateAdapter = true)
    data class RedeemCodeData(
        val code: String,
    )

    /**
     * Each selector is written with a "type" discriminator by the factory added in `initMoshi`.
     */
    @JsonClass(generateAdapter = true)
    data class GetTransactionsData(
        val selectors: Collection<RemoteTransactionSelector>,
    )

    @JsonClass(generateAdapter = true)
    data class MarkTransactionsAsSeenData(
        val transactionIds: Collection<String>,
    )

    enum class EventName {
        Products,
        Holdings,
        HoldingsUpdated,
        CodeRedeemed,
        AssetActions,
        AssetActionApplied,
        Transactions,
    }

    @JsonClass(generateAdapter = true)
    data class HoldingsData(
        val holdings: List<Holding>,
    )

    @JsonClass(generateAdapter = true)
    data class HoldingsUpdatedData(
        val holdings: List<Holding>,
        val transaction: RemoteTransaction,
    )

    /**
     * Keyed by `Asset`, with a `Long` count per asset, so each asset appears at most once per
     * redeemed code.
     */
    @JsonClass(generateAdapter = true)
    data class CodeRedeemedData(
        val code: String,
        val assets: Map<Asset, Long>,
    )

    @JsonClass(generateAdapter = true)
    data class AssetActionsData(
        val actions: List<RemoteAction>,
    )

    @JsonClass(generateAdapter = true)
    data class AssetActionAppliedData(
        val action: RemoteAction,
    )

    @JsonClass(generateAdapter = true)
    data class TransactionsData(
        val transactions: List<RemoteTransaction>,
    )

    /**
     * No extra per-class adapters are supplied, so every payload relies on the generated adapters
     * and the factory below.
     */
    override val adapters: Map<Class<*>, JsonAdapter<*>>
        get() = mapOf()

    override fun initMoshi(
        builder: Moshi.Builder,
        commandDataMap: Map<String, Class<*>>,
        eventDataMap: Map<String, Class<*>>
    ) {
        /**
         * Runs the shared default setup with both maps before the selector factory is added.
         */
        defaultInitMoshi(builder, commandDataMap, eventDataMap)

        /**
         * The "type" value picks the subtype: a selector whose "type" is "Latest" decodes as
         * `RemoteTransactionSelector.Latest`. These labels must match the server's strings
         * exactly.
         */
        builder
            .add(
                PolymorphicJsonAdapterFactory.newBuilder(RemoteTransactionSelector::class.java, "type")
                    .withSubtype(RemoteTransactionSelector.Unseen::class.java, "Unseen")
                    .withSubtype(RemoteTransactionSelector.Latest::class.java, "Latest")
                    .build(),
            )
    }
}
