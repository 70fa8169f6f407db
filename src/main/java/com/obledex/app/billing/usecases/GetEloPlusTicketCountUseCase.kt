package com.obledex.app.billing.usecases

import com.obledex.app.billing.domain.models.Asset
import com.obledex.app.billing.domain.repository.ProductRepository

/**
 * Use case que obtiene el número de tickets de Elo Plus del usuario
 * Obtiene la cantidad directamente desde los holdings del usuario
 */
class GetEloPlusTicketCountUseCase(
    private val productRepository: ProductRepository
) {
    /**
     * Obtiene la cantidad de tickets de Elo Plus del usuario
     * @return Cantidad de tickets o null si no se puede obtener
     */
    suspend operator fun invoke(): Int? {
        // Only the first Ticket holding is used, and having none yields null rather than zero.
        return productRepository.getHoldings()
            .firstOrNull { it.asset == Asset.Ticket }
            ?.count
            ?.toInt()
    }
}
