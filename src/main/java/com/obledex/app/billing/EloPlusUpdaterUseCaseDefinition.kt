/*
 * Constructs the updater use case for Koin, resolving product repository, actor manager, settings
 * and build config from the calling scope.
 */
package com.obledex.app.billing

import com.obledex.app.billing.domain.usecases.EloPlusUpdaterUseCase
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal val EloPlusUpdaterUseCaseDefinition: Scope.(ParametersHolder) -> EloPlusUpdaterUseCase =
    {
        EloPlusUpdaterUseCase(
            productRepository = get(),
            actorManager = get(),
            settings = get(),
            buildConfig = get(),
        )
    }
