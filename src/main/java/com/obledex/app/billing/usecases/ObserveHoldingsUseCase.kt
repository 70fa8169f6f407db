package com.obledex.app.billing.usecases

import com.obledex.app.billing.domain.models.Holding
import kotlinx.coroutines.flow.Flow

/**
 * Use case para observar cambios en los holdings del usuario
 */
interface ObserveHoldingsUseCase {
    /**
     * Obtiene un Flow que emite cambios en los holdings del usuario
     * @return Flow que emite holdings cuando hay cambios
     */
    operator fun invoke(): Flow<Holding>
}
