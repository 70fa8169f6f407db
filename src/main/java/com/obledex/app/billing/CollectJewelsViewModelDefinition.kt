package com.obledex.app.billing

import com.obledex.app.billing.ui.collectjewels.CollectJewelsViewModel
import com.obledex.app.core.components.navigator.NavigationDestination
import org.koin.core.error.DefinitionParameterException
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import org.koin.ext.getFullName

/**
 * Definition of the `CollectJewelsViewModel` dependency.
 */
internal object CollectJewelsViewModelDefinition : Function2<Scope, ParametersHolder, CollectJewelsViewModel> {

    /**
     * Initializes the `CollectJewelsViewModel` implementation.
     *
     * @param scope The current Koin scope.
     * @param params Custom parameters.
     */
    override fun invoke(
        scope: Scope,
        params: ParametersHolder
    ): CollectJewelsViewModel = CollectJewelsViewModel(
        destination = params.getOrNull<NavigationDestination>(NavigationDestination::class)
            ?: throw DefinitionParameterException(
                "No value found for type '${NavigationDestination::class.getFullName()}'"
            ),
        navigator = scope.get(),
        productRepository = scope.get(),
    )
}
