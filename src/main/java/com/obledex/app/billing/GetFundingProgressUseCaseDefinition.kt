package com.obledex.app.billing

import com.obledex.app.billing.domain.usecases.GetFundingProgressUseCase
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Definition of the `GetFundingProgressUseCase` dependency.
 */
internal object GetFundingProgressUseCaseDefinition : Function2<Scope, ParametersHolder, GetFundingProgressUseCase> {

    /**
     * Initializes the `GetFundingProgressUseCase` implementation.
     *
     * @param scope The current Koin scope.
     * @param params Custom parameters.
     */
    override fun invoke(
        scope: Scope,
        params: ParametersHolder
    ): GetFundingProgressUseCase = GetFundingProgressUseCase(
        getSupportSubscriptionConfiguration = scope.get(),
        heartsRepository = scope.get(),
        productRepository = scope.get()
    )
}
