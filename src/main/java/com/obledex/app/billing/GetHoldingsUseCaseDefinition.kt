/*
 * Koin definition that returns a DefaultGetHoldingsUseCase backed by the product repository
 * resolved from the invoking scope.
 */
package com.obledex.app.billing

import com.obledex.app.billing.domain.usecases.DefaultGetHoldingsUseCase
import com.obledex.app.billing.domain.usecases.GetHoldingsUseCase
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object GetHoldingsUseCaseDefinition : (Scope, ParametersHolder) -> GetHoldingsUseCase {

    override fun invoke(scope: Scope, parameters: ParametersHolder): GetHoldingsUseCase {
        // Injected parameters are ignored, so every call builds the same way.
        return DefaultGetHoldingsUseCase(
            productRepository = scope.get(),
        )
    }
}
