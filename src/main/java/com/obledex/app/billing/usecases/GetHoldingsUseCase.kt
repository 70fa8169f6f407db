package com.obledex.app.billing.usecases

import com.obledex.app.billing.domain.models.Holding

/**
 * Use case para obtener los holdings actuales del usuario
 */
interface GetHoldingsUseCase {
    /**
     * Obtiene la lista de holdings del usuario
     * @return Lista de holdings actuales
     */
    suspend operator fun invoke(): List<Holding>
}
