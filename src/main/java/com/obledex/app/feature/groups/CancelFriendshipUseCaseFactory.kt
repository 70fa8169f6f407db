/*
 * Builds a CancelFriendshipUseCase for Koin by resolving its group manager and dialog manager from
 * the calling scope, and ignores any parameters passed in.
 */
package com.obledex.app.feature.groups

import com.obledex.app.feature.groups.domain.usecases.CancelFriendshipUseCase

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object CancelFriendshipUseCaseFactory : Function2<Scope, ParametersHolder, CancelFriendshipUseCase> {

    override fun invoke(
        scope: Scope,
        parametersHolder: ParametersHolder,
    ): CancelFriendshipUseCase {
        return CancelFriendshipUseCase(groupManager = scope.get(), dialogManager = scope.get())
    }
}
