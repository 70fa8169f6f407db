/*
 * Creates an UpdateGroupBloc, taking the destination from the caller's parameters and the
 * application from the Koin scope.
 */
package com.obledex.app.feature.groups

import com.obledex.app.feature.groups.ui.update.bloc.UpdateGroupBloc

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Takes the same two inputs, from the same sources, as CreateGroupBlocFactory.
 */
object UpdateGroupBlocFactory : (Scope, ParametersHolder) -> UpdateGroupBloc {
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): UpdateGroupBloc = UpdateGroupBloc(
        destination = parameters.get(),
        application = scope.get(),
    )
}
