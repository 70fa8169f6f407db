/*
 * Watches for unseen transactions and, for each one that credits jewels through a match refund or
 * a cancelled newbie match, shows a jewels-credit popup. After that it marks every transaction in
 * the emitted batch as seen. The collection runs in the caller's scope until that scope is
 * cancelled.
 */
package com.obledex.app.billing.domain.usecases

import com.obledex.app.billing.domain.models.Asset
import com.obledex.app.billing.domain.models.JewelsCreditArgs
import com.obledex.app.billing.domain.models.TransactionSelector
import com.obledex.app.billing.domain.models.TransactionType
import com.obledex.app.billing.domain.repository.ProductRepository
import com.obledex.app.core.components.popup.PopupManager
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class PresentUnseenTransactionsUseCase(
    private val observeTransactions: ObserveTransactionsUseCase,
    private val productRepository: ProductRepository,
    private val popupManager: PopupManager,
) {

    private val logger: Logger = EloLogger()

    fun invoke(coroutineScope: CoroutineScope) {
        // The && checks bind tighter than ||, so a transaction passes as a Match with subtype
        // Refund or an AssetAction with subtype NewbieMatchCancelled, and only if its jewel amount
        // is present and above zero.
        observeTransactions(listOf(TransactionSelector.Unseen))
            .onEach { transactions ->
                transactions.asSequence()
                    .filter { it.assets[Asset.Jewel]?.let { it > 0 } ?: false }
                    .filter { it.type == TransactionType.Match && it.subtype == "Refund" || it.type == TransactionType.AssetAction && it.subtype == "NewbieMatchCancelled" }
                    .forEach { transaction ->
                        logger.debug { "onTransaction: $transaction" }

                        // Both accepted subtypes are shown with the MatchRefund reason, and the
                        // jewel amount is converted with toInt.
                        popupManager.show(
                            screenName = ScreenName.JewelsCredit,
                            args = JewelsCreditArgs(
                                jewels = transaction.assets[Asset.Jewel]?.toInt() ?: 0,
                                reason = JewelsCreditArgs.Reason.MatchRefund
                            )
                        )
                    }

                // The IDs of the whole batch are passed, including transactions that showed no
                // popup, and only after all popups for the batch were requested.
                productRepository.markTransactionsAsSeen(transactions.map { it.transactionId })
            }
            .launchIn(coroutineScope)
    }
}
