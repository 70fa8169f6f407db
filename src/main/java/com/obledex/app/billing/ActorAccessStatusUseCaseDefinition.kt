package com.obledex.app.billing

import com.obledex.app.billing.domain.usecases.ActorAccessStatusUseCase
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Definition of the `ActorAccessStatusUseCase` dependency.
 */
internal object ActorAccessStatusUseCaseDefinition : Function2<Scope, ParametersHolder, ActorAccessStatusUseCase> {
    /**
     * Initializes the `ActorAccessStatusUseCase` implementation.
     *
     * @param scope The current Koin scope.
     * @param params Custom parameters.
     */
    override fun invoke(scope: Scope, params: ParametersHolder): ActorAccessStatusUseCase = ActorAccessStatusUseCase(
        productRepository = scope.get()
    )
}
