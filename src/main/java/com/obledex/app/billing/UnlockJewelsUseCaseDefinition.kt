/*
 * Builds the jewel-unlock use case from the product repository, asset action applier, holdings
 * lookup and navigator, all resolved by type from the Koin scope.
 */
package com.obledex.app.billing

import com.obledex.app.billing.domain.usecases.UnlockJewelsUseCase
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal val UnlockJewelsUseCaseDefinition: Scope.(ParametersHolder) -> UnlockJewelsUseCase =
    {
        UnlockJewelsUseCase(
            productRepository = get(),
            applyAssetAction = get(),
            getHoldings = get(),
            navigator = get(),
        )
    }
