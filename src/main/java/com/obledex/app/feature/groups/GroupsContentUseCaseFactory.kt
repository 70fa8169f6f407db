/*
 * Koin factory for GroupsContentUseCase that supplies an application scope and the chat and group
 * managers. Each is resolved from the given scope by its constructor parameter's type.
 */
package com.obledex.app.feature.groups

import com.obledex.app.feature.groups.domain.usecases.GroupsContentUseCase

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object GroupsContentUseCaseFactory : Function2<Scope, ParametersHolder, GroupsContentUseCase> {

    override fun invoke(
        scope: Scope,
        parametersHolder: ParametersHolder,
    ): GroupsContentUseCase {
        return GroupsContentUseCase(
            applicationScope = scope.get(),
            chatManager = scope.get(),
            groupManager = scope.get(),
        )
    }
}
