package com.obledex.app.billing

import com.obledex.app.billing.domain.usecases.GetLastPurchaseUseCase
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Definition of the `GetLastPurchaseUseCase` dependency.
 */
internal object GetLastPurchaseUseCaseDefinition : Function2<Scope, ParametersHolder, GetLastPurchaseUseCase> {

    /**
     * Initializes the `GetLastPurchaseUseCase` implementation.
     *
     * @param scope The current Koin scope.
     * @param params Custom parameters.
     */
    override fun invoke(scope: Scope, params: ParametersHolder): GetLastPurchaseUseCase =
        GetLastPurchaseUseCase(productRepository = scope.get())
}
