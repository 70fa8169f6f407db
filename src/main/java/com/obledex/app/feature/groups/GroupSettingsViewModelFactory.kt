/*
 * Creates a GroupSettingsViewModel for Koin from a NavigationDestination passed at call time plus
 * ten collaborators resolved from the scope. The destination is checked first, so nothing is
 * fetched from the scope when the caller omits it.
 */
package com.obledex.app.feature.groups

import com.obledex.app.core.components.navigator.NavigationDestination
import com.obledex.app.feature.groups.ui.settings.GroupSettingsViewModel

import org.koin.core.error.DefinitionParameterException
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import org.koin.ext.getFullName

internal object GroupSettingsViewModelFactory : Function2<Scope, ParametersHolder, GroupSettingsViewModel> {

    override fun invoke(
        scope: Scope,
        parametersHolder: ParametersHolder,
    ): GroupSettingsViewModel {
        // getOrNull takes the first parameter of type NavigationDestination. If the caller passed
        // none, a DefinitionParameterException naming the fully qualified type is thrown rather
        // than building a view model with no destination.
        val screenDestination = parametersHolder.getOrNull<NavigationDestination>()
            ?: throw DefinitionParameterException("No value found for type '${NavigationDestination::class.getFullName()}'")
        return GroupSettingsViewModel(
            destination = screenDestination,
            actorManager = scope.get(),
            groupManager = scope.get(),
            chatManager = scope.get(),
            changeGroupPicture = scope.get(),
            navigator = scope.get(),
            gamePackageRepository = scope.get(),
            updateGroupGame = scope.get(),
            dialogManager = scope.get(),
            languageRepository = scope.get(),
            updateGroupPublicity = scope.get(),
        )
    }
}
