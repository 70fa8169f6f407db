/*
 * Koin definition for the asset observer; its only dependency, the product repository, is looked
 * up from the scope by type.
 */
package com.obledex.app.billing

import com.obledex.app.billing.domain.usecases.ObserveAssetUseCase
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal val ObserveAssetUseCaseDefinition: Scope.(ParametersHolder) -> ObserveAssetUseCase =
    {
        ObserveAssetUseCase(
            productRepository = get(),
        )
    }
