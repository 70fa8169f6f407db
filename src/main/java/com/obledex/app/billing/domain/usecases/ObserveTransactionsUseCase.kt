/*
 * Streams a user's transactions per connected session: each new session ID fetches the selected
 * transactions once, then relays repository updates until the session ID changes, which cancels
 * that work.
 */
package com.obledex.app.billing.domain.usecases

import com.obledex.app.billing.domain.models.Transaction
import com.obledex.app.billing.domain.models.TransactionSelector
import com.obledex.app.billing.domain.repository.ProductRepository
import com.obledex.app.core.session.api.SessionManager
import com.obledex.app.core.session.api.SessionState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.transformLatest

/**
 * Подписаться на транзакции пользователя
 *
 * Через переданный [TransactionSelector] метод может
 * позволить выбрать собственные типы транзакций для выгрузки
 */
class ObserveTransactionsUseCase(
    private val productRepository: ProductRepository,
    private val sessionManager: SessionManager,
) {
    operator fun invoke(
        selectors: Collection<TransactionSelector>,
    ): Flow<List<Transaction>> {
        // Only Connected states pass, and consecutive states with the same sessionId are dropped,
        // so the same session never triggers a second fetch.
        return sessionManager
            .sessionState
            .filterIsInstance<SessionState.Connected>()
            .distinctUntilChangedBy { it.sessionId }
            .transformLatest {
                // Запросить текущие
                val current = productRepository.getTransactions(selectors)
                // The fetch uses the selectors, while observeTransactions takes none; each update
                // is emitted as a one-element list, or an empty list when it is null.
                emit(current)
                // Подписаться на обновления
                productRepository.observeTransactions()
                    .onEach { transactions ->
                        emit(listOfNotNull(transactions))
                    }
                    .collect()
            }
    }
}
