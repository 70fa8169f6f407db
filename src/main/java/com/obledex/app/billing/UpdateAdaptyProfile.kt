/*
 * Resolves the Adapty profile update use case from Koin's root scope and invokes it once, in the
 * caller's coroutine.
 */
package com.obledex.app.billing

import com.obledex.app.billing.domain.usecases.UpdateAdaptyProfileUseCase
import org.koin.core.Koin

/**
 * Start the [UpdateAdaptyProfileUseCase].
 * */
internal suspend fun updateAdaptyProfile(koin: Koin) {
    val adaptyProfileUpdater: UpdateAdaptyProfileUseCase = koin.scopeRegistry.rootScope.get()

    adaptyProfileUpdater()
}
