/*
 * Resolves the recovery use case from Koin's root scope and invokes it once, inside the caller's
 * coroutine.
 */
package com.obledex.app.billing

import com.obledex.app.billing.domain.usecases.PresentEloPlusRecoveryUseCase
import org.koin.core.Koin

/**
 * Start the [PresentEloPlusRecoveryUseCase].
 * */
internal suspend fun presentEloPlusRecovery(koin: Koin) {
    val presentRecovery: PresentEloPlusRecoveryUseCase = koin.scopeRegistry.rootScope.get()

    presentRecovery()
}
