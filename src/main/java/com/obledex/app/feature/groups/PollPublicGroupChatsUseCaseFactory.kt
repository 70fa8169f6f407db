/*
 * Builds a PollPublicGroupChatsUseCase for Koin from the scope's group manager, chat manager and
 * application lifecycle. The parameters holder is accepted only to match the Function2 signature.
 */
package com.obledex.app.feature.groups

import com.obledex.app.feature.groups.domain.usecases.PollPublicGroupChatsUseCase

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object PollPublicGroupChatsUseCaseFactory : Function2<Scope, ParametersHolder, PollPublicGroupChatsUseCase> {

    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): PollPublicGroupChatsUseCase {
        return PollPublicGroupChatsUseCase(
            groupManager = scope.get(),
            chatManager = scope.get(),
            applicationLifecycle = scope.get(),
        )
    }
}
