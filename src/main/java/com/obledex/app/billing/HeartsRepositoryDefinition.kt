/*
 * Koin definition that assembles a DefaultHeartsRepository from a remote hearts data source, the
 * product repository, a config manager and JSON utilities.
 */
package com.obledex.app.billing

import com.obledex.app.billing.data.repository.DefaultHeartsRepository
import com.obledex.app.billing.domain.repository.HeartsRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object HeartsRepositoryDefinition : (Scope, ParametersHolder) -> HeartsRepository {
    override fun invoke(scope: Scope, parameters: ParametersHolder): HeartsRepository {
        // All four dependencies are resolved by type from one scope, so each must already have a
        // definition there or Koin fails resolution.
        return DefaultHeartsRepository(
            remoteHeartsDataSource = scope.get(),
            productRepository = scope.get(),
            configManager = scope.get(),
            jsonUtils = scope.get(),
        )
    }
}
