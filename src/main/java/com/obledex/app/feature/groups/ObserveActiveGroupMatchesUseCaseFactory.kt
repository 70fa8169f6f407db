/*
 * Builds an ObserveActiveGroupMatchesUseCase from the match manager and match offer manager held
 * in the Koin scope.
 */
package com.obledex.app.feature.groups

import com.obledex.app.core.business.game.MatchManager
import com.obledex.app.core.business.game.MatchOfferManager
import com.obledex.app.feature.groups.domain.usecases.ObserveActiveGroupMatchesUseCase
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Each invocation constructs a new instance, and the ParametersHolder is discarded, so call-site
 * parameters have no effect.
 */
internal val observeActiveGroupMatchesUseCaseFactory: (Scope, ParametersHolder) -> ObserveActiveGroupMatchesUseCase = { scope, _ ->
    ObserveActiveGroupMatchesUseCase(scope.get<MatchManager>(), scope.get<MatchOfferManager>())
}
