/*
 * Koin definition that builds an ApplyAssetActionUseCase as a DefaultApplyAssetActionUseCase,
 * taking its product repository from the scope it is invoked with.
 */
package com.obledex.app.billing

import com.obledex.app.billing.domain.usecases.ApplyAssetActionUseCase
import com.obledex.app.billing.domain.usecases.DefaultApplyAssetActionUseCase
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object ApplyAssetActionUseCaseDefinition : (Scope, ParametersHolder) -> ApplyAssetActionUseCase {

    override fun invoke(scope: Scope, parameters: ParametersHolder): ApplyAssetActionUseCase {
        // The parameters holder is never read.
        return DefaultApplyAssetActionUseCase(
            productRepository = scope.get(),
        )
    }
}
