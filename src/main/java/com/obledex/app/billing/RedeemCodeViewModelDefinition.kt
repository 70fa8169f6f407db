package com.obledex.app.billing

import com.obledex.app.billing.ui.redeemcode.RedeemCodeViewModel
import com.obledex.app.core.components.navigator.NavigationDestination
import org.koin.core.error.DefinitionParameterException
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import org.koin.ext.getFullName

/**
 * Definition of the `RedeemCodeViewModel` dependency.
 */
internal object RedeemCodeViewModelDefinition : Function2<Scope, ParametersHolder, RedeemCodeViewModel> {

    /**
     * Initializes the `RedeemCodeViewModel` implementation.
     *
     * @param scope The current Koin scope.
     * @param params Custom parameters.
     */
    override fun invoke(scope: Scope, params: ParametersHolder): RedeemCodeViewModel = RedeemCodeViewModel(
        destination = params.getOrNull<NavigationDestination>(NavigationDestination::class)
            ?: throw DefinitionParameterException(
                "No value found for type '${NavigationDestination::class.getFullName()}'"
            ),
        productRepository = scope.get(),
        navigator = scope.get(),
        buildConfig = scope.get(),
        settings = scope.get()
    )
}
