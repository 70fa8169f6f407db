/*
 * Creates a GroupProfileBloc. The destination comes from the creation parameters, and the
 * application, config manager and user-info loader are resolved from the Koin scope.
 */
package com.obledex.app.feature.groups

import com.obledex.app.feature.groups.ui.profile.bloc.GroupProfileBloc

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object GroupProfileBlocFactory : (Scope, ParametersHolder) -> GroupProfileBloc {
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): GroupProfileBloc = GroupProfileBloc(
        destination = parameters.get(),
        application = scope.get(),
        configManager = scope.get(),
        userInfoLoader = scope.get(),
    )
}
