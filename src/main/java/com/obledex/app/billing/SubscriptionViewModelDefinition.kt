package com.obledex.app.billing

import com.obledex.app.billing.ui.subscription.SubscriptionViewModel
import com.obledex.app.core.components.navigator.NavigationDestination
import org.koin.core.error.DefinitionParameterException
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import org.koin.ext.getFullName

/**
 * Definition of the `SubscriptionViewModel` dependency.
 */
internal object SubscriptionViewModelDefinition : Function2<Scope, ParametersHolder, SubscriptionViewModel> {

    /**
     * Initializes the `SubscriptionViewModel` implementation.
     *
     * @param scope The current Koin scope.
     * @param params Custom parameters.
     */
    override fun invoke(scope: Scope, params: ParametersHolder): SubscriptionViewModel = SubscriptionViewModel(
        destination = params.getOrNull<NavigationDestination>(NavigationDestination::class)
            ?: throw DefinitionParameterException(
                "No value found for type '${NavigationDestination::class.getFullName()}'"
            ),
        actorManager = scope.get(),
        navigator = scope.get(),
        eloScreens = scope.get(),
        productRepository = scope.get(),
        applyAssetAction = scope.get(),
        buildConfig = scope.get(),
        configManager = scope.get(),
        getLastPurchase = scope.get(),
        getHeartsCount = scope.get()
    )
}
