/*
 * Wraps the billing session commands (products, payments, holdings, asset actions, code redemption
 * and transactions) around SessionManager.invoke. Each request method sends one Command and names
 * the reply data class it expects, then casts event.data to that class. The observe functions
 * instead read sessionManager.events and keep only particular data types. Apart from the session
 * manager, the class holds no state, so its methods can be called in any order.
 */
package com.obledex.app.billing.data.datasource.remote

import com.obledex.app.billing.data.models.RemoteAction
import com.obledex.app.billing.data.models.RemoteProductsData
import com.obledex.app.billing.data.models.RemoteTransaction
import com.obledex.app.billing.data.models.RemoteTransactionSelector
import com.obledex.app.billing.domain.models.Asset
import com.obledex.app.billing.domain.models.Holding
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Logger
import com.obledex.app.core.session.api.AckData
import com.obledex.app.core.session.api.Command
import com.obledex.app.core.session.api.ErrorEventException
import com.obledex.app.core.session.api.SessionManager
import com.obledex.app.core.session.api.TypedEvent
import com.obledex.app.core.session.api.events.ErrorData
import com.obledex.app.core.utils.EloClock
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.transform

class RemoteAssetDataSource(
    private val sessionManager: SessionManager
) {

    private val logger: Logger = EloLogger()

    suspend fun getProductsData(): RemoteProductsData {
        val event = sessionManager.invoke(
            Command("GetProducts"),
            false,
            RemoteProductsData::class
        )
        // The unchecked `as` cast throws ClassCastException if the reply carries a data type other
        // than RemoteProductsData.
        return TypedEvent(event, event.data as RemoteProductsData).data
    }

    suspend fun processPayment(productId: String, transactionId: String) {
        // No reply type is named and the result is dropped. A failure reaches the caller only as
        // whatever invoke throws.
        sessionManager.invoke(
            Command(
                "ProcessPayment",
                data = RemoteAssetApi.ProcessPaymentData(
                    productId = productId,
                    transactionId = transactionId
                )
            )
        )
    }

    suspend fun getHoldings(): List<Holding> {
        val event = sessionManager.invoke(
            Command("GetHoldings"),
            false,
            RemoteAssetApi.HoldingsData::class
        )
        return TypedEvent(event, event.data as RemoteAssetApi.HoldingsData).data.holdings
    }

    suspend fun getActions(): List<RemoteAction> {
        // The request carries the device's current timezone offset from EloClock.
        val event = sessionManager.invoke(
            Command(
                RemoteAssetApi.CommandName.GetAssetActions,
                RemoteAssetApi.GetAssetActionsData(EloClock.timezoneOffset)
            ),
            false,
            RemoteAssetApi.AssetActionsData::class
        )
        return TypedEvent(event, event.data as RemoteAssetApi.AssetActionsData).data.actions
    }

    /**
     * Applies an asset action.
     *
     * @return null if the reward was already redeemed or the response carries no applied action
     */
    suspend fun applyAction(actionId: String, purpose: String? = null): RemoteAction? {
        // Three reply types are accepted here, unlike the other requests: an applied action, a
        // plain AckData, or an ErrorData that is handled below rather than thrown at once.
        val event = sessionManager.invoke(
            Command(
                "ApplyAssetAction",
                data = RemoteAssetApi.ApplyAssetActionData(
                    actionId = actionId,
                    timezoneOffset = EloClock.timezoneOffset,
                    purpose = purpose
                )
            ),
            false,
            RemoteAssetApi.AssetActionAppliedData::class,
            AckData::class,
            ErrorData::class
        )
        // An AssetActionAppliedData reply yields its action. An AckData reply, or any other data,
        // falls to else and yields null.
        return when (val data = event.data) {
            is RemoteAssetApi.AssetActionAppliedData -> data.action
            is ErrorData -> {
                // The check is a substring match on either field, and `== true` makes a null code
                // or message count as no match. For example, code "RewardAlreadyRedeemed" returns
                // null, while code "Expired" with a null message throws.
                if (data.code?.contains("RewardAlreadyRedeemed") == true || data.message?.contains("RewardAlreadyRedeemed") == true) {
                    null
                } else {
                    // The original event and its error data both go into the exception.
                    throw ErrorEventException(event, data)
                }
            }
            else -> null
        }
    }

    suspend fun redeemCode(code: String): Map<Asset, Long> {
        val event = sessionManager.invoke(
            Command(
                "RedeemCode",
                data = RemoteAssetApi.RedeemCodeData(code)
            ),
            false,
            RemoteAssetApi.CodeRedeemedData::class
        )
        // The map of asset to amount is returned as the reply holds it.
        return TypedEvent(event, event.data as RemoteAssetApi.CodeRedeemedData).data.assets
    }

    suspend fun getTransactions(selectors: Collection<RemoteTransactionSelector>): List<RemoteTransaction> {
        val event = sessionManager.invoke(
            Command(
                RemoteAssetApi.CommandName.GetTransactions,
                RemoteAssetApi.GetTransactionsData(selectors)
            ),
            false,
            RemoteAssetApi.TransactionsData::class
        )
        return TypedEvent(event, event.data as RemoteAssetApi.TransactionsData).data.transactions
    }

    suspend fun markTransactionsAsSeen(transactionIds: Collection<String>) {
        sessionManager.invoke(
            Command(
                RemoteAssetApi.CommandName.MarkTransactionsAsSeen,
                RemoteAssetApi.MarkTransactionsAsSeenData(transactionIds)
            )
        )
    }

    /**
     * Keeps only HoldingsUpdatedData events and emits one transaction per such event.
     */
    fun observeTransactions() = sessionManager.events
        .map { it.data }
        .filterIsInstance<RemoteAssetApi.HoldingsUpdatedData>()
        .map { it.transaction }

    /**
     * Reads the same HoldingsUpdatedData events as observeTransactions. One event carrying two
     * holdings therefore gives one transaction there and two emissions here.
     */
    fun observeHoldingUpdated() = sessionManager.events
        .map { it.data }
        .filterIsInstance<RemoteAssetApi.HoldingsUpdatedData>()
        .transform {
            // Flattens the list into single emissions, so an empty holdings list emits nothing.
            for (holding in it.holdings) {
                emit(holding)
            }
        }

    /**
     * Emits the action from each pushed AssetActionAppliedData event, which is the same data type
     * that applyAction reads from its reply.
     */
    fun observeAssetActionApplied() = sessionManager.events
        .map { it.data }
        .filterIsInstance<RemoteAssetApi.AssetActionAppliedData>()
        .map { it.action }
}
