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
        navigation = scope.get(),
        screens = scope.get(),
        productRepository = scope.get(),
        applyAssetActionUseCase = scope.get(),
        eloBuildConfig = scope.get(),
        configManager = scope.get(),
        getLastPurchaseUseCase = scope.get(),
        getFundingProgressUseCase = scope.get()
    )
}
