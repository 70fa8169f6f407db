package com.obledex.app.billing

import com.obledex.app.billing.domain.usecases.GetSubscriptionStatusUseCase
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Definition of the `GetSubscriptionStatusUseCase` dependency.
 */
internal object GetSubscriptionStatusUseCaseDefinition :
    Function2<Scope, ParametersHolder, GetSubscriptionStatusUseCase> {

    /**
     * Initializes the `GetSubscriptionStatusUseCase` implementation.
     *
     * @param scope The current Koin scope.
     * @param params Custom parameters.
     */
    override fun invoke(scope: Scope, params: ParametersHolder): GetSubscriptionStatusUseCase =
        GetSubscriptionStatusUseCase(
            shopDataSource = scope.get(),
            settings = scope.get()
        )
}
