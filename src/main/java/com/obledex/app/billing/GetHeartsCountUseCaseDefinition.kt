package com.obledex.app.billing

import com.obledex.app.billing.domain.usecases.GetHeartsCountUseCase
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Definition of the `GetHeartsCountUseCase` dependency.
 */
internal object GetHeartsCountUseCaseDefinition : Function2<Scope, ParametersHolder, GetHeartsCountUseCase> {
    /**
     * Initializes the `GetHeartsCountUseCase` implementation.
     *
     * @param scope The current Koin scope.
     * @param params Custom parameters.
     */
    override fun invoke(scope: Scope, params: ParametersHolder): GetHeartsCountUseCase =
        GetHeartsCountUseCase(heartsRepository = scope.get())
}
