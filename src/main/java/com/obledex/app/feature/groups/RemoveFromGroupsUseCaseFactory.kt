/*
 * Builds a RemoveFromGroupsUseCase for Koin with a group manager and dialog manager resolved from
 * the scope. The parameters holder is never consulted.
 */
package com.obledex.app.feature.groups

import com.obledex.app.feature.groups.domain.usecases.RemoveFromGroupsUseCase

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object RemoveFromGroupsUseCaseFactory : Function2<Scope, ParametersHolder, RemoveFromGroupsUseCase> {

    override fun invoke(
        scope: Scope,
        parametersHolder: ParametersHolder,
    ): RemoveFromGroupsUseCase {
        return RemoveFromGroupsUseCase(groupManager = scope.get(), dialogManager = scope.get())
    }
}
