package com.obledex.app.billing

import com.obledex.app.billing.domain.usecases.GetSupportSubscriptionConfigurationUseCase
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Definition of the `GetSupportSubscriptionConfigurationUseCase` dependency.
 */
internal object GetSupportSubscriptionConfigurationUseCaseDefinition :
    Function2<Scope, ParametersHolder, GetSupportSubscriptionConfigurationUseCase> {

    /**
     * Initializes the `GetSupportSubscriptionConfigurationUseCase` implementation.
     *
     * @param scope The current Koin scope.
     * @param params Custom parameters.
     */
    override fun invoke(
        scope: Scope,
        params: ParametersHolder
    ): GetSupportSubscriptionConfigurationUseCase = GetSupportSubscriptionConfigurationUseCase(
        configManager = scope.get(),
        jsonUtils = scope.get()
    )
}
