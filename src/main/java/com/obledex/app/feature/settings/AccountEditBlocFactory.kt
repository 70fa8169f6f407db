/*
 * Builds an AccountEditBloc for Koin, taking the NavigationDestination from the caller's
 * definition parameters and resolving the other five dependencies from the scope. Kotlin evaluates
 * arguments left to right, so a missing destination fails before any scope lookup runs.
 */
package com.obledex.app.feature.settings

import com.obledex.app.core.ImageUpload
import com.obledex.app.core.components.navigator.NavigationDestination
import com.obledex.app.feature.settings.domain.repository.MailAddressRepository
import com.obledex.app.feature.settings.domain.usecase.LogoutUseCase
import com.obledex.app.feature.settings.screens.accountedit.bloc.AccountEditBloc
import com.obledex.app.core.domain.managers.CredentialsManager
import org.koin.core.error.DefinitionParameterException
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import org.koin.ext.getFullName

internal object AccountEditBlocFactory : Function2<Scope, ParametersHolder, AccountEditBloc> {
    override fun invoke(
        scope: Scope,
        params: ParametersHolder,
    ): AccountEditBloc {
        // Arguments are positional and must match the constructor's order; callers have to supply
        // the destination through parametersOf, or DefinitionParameterException names the missing
        // type.
        return AccountEditBloc(
            params.getOrNull<NavigationDestination>(NavigationDestination::class)
                ?: throw DefinitionParameterException(
                    "No value found for type '${NavigationDestination::class.getFullName()}'"
                ),
            scope.get<SettingsDependencies>(),
            scope.get<MailAddressRepository>(),
            scope.get<ImageUpload>(),
            scope.get<LogoutUseCase>(),
            scope.get<CredentialsManager>(),
        )
    }
}
