package com.obledex.app.billing

import com.obledex.app.billing.ui.funding.FundingViewModel
import com.obledex.app.core.components.navigator.NavigationDestination
import org.koin.core.error.DefinitionParameterException
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import org.koin.ext.getFullName

/**
 * Definition of the `FundingViewModel` dependency.
 */
internal object FundingViewModelDefinition : Function2<Scope, ParametersHolder, FundingViewModel> {

    /**
     * Initializes the `FundingViewModel` implementation.
     *
     * @param scope The current Koin scope.
     * @param params Custom parameters.
     */
    override fun invoke(
        scope: Scope,
        params: ParametersHolder
    ): FundingViewModel = FundingViewModel(
        destination = params.getOrNull<NavigationDestination>(NavigationDestination::class)
            ?: throw DefinitionParameterException(
                "No value found for type '${NavigationDestination::class.getFullName()}'"
            ),
        getHeartsCount = scope.get()
    )
}
