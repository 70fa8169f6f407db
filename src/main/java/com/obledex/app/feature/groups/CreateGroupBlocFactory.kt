/*
 * Creates a CreateGroupBloc. The destination is taken from the caller's parameters and the
 * application is resolved from the Koin scope.
 */
package com.obledex.app.feature.groups

import com.obledex.app.feature.groups.ui.create.bloc.CreateGroupBloc

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * As a two-argument function type, this object can stand in for a Koin definition lambda.
 */
internal object CreateGroupBlocFactory : (Scope, ParametersHolder) -> CreateGroupBloc {
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): CreateGroupBloc = CreateGroupBloc(
        destination = parameters.get(),
        application = scope.get(),
    )
}
