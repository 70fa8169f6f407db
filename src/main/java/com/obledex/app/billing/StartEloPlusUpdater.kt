/*
 * Resolves the Elo Plus updater from Koin's root scope and invokes it once.
 */
package com.obledex.app.billing

import com.obledex.app.billing.domain.usecases.EloPlusUpdaterUseCase
import org.koin.core.Koin

/**
 * Start the [EloPlusUpdaterUseCase].
 * */
internal suspend fun startEloPlusUpdater(koin: Koin) {
    val eloPlusUpdater: EloPlusUpdaterUseCase = koin.scopeRegistry.rootScope.get()

    eloPlusUpdater()
}
