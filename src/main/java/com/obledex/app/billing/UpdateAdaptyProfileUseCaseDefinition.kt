/*
 * Builds the profile-update use case from actor, match and scoring managers, the asset observer
 * and build config, all resolved by type from the Koin scope when the definition runs.
 */
package com.obledex.app.billing

import com.obledex.app.billing.domain.usecases.UpdateAdaptyProfileUseCase
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal val UpdateAdaptyProfileUseCaseDefinition: Scope.(ParametersHolder) -> UpdateAdaptyProfileUseCase =
    {
        UpdateAdaptyProfileUseCase(
            actorManager = get(),
            matchManager = get(),
            scoringManager = get(),
            observeAsset = get(),
            buildConfig = get(),
        )
    }
