/*
 * Koin definition that returns a StreamHoldingsUseCaseImpl holding the resolving scope.
 */
package com.obledex.app.billing

import com.obledex.app.billing.domain.usecases.StreamHoldingsUseCase
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object StreamHoldingsUseCaseDefinition : (Scope, ParametersHolder) -> StreamHoldingsUseCase {

    override fun invoke(scope: Scope, parameters: ParametersHolder): StreamHoldingsUseCase {
        // The scope is passed instead of a repository, so resolution waits until the use case
        // runs.
        return StreamHoldingsUseCaseImpl(scope)
    }
}
