/*
 * Creates a HeartsViewModel from the news manager and news-item mapper in the Koin scope. Any
 * parameters passed in are ignored.
 */
package com.obledex.app.feature.groups

import com.obledex.app.feature.groups.ui.hearts.HeartsViewModel

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object HeartsViewModelFactory : (Scope, ParametersHolder) -> HeartsViewModel {
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): HeartsViewModel = HeartsViewModel(
        newsManager = scope.get(),
        mapNewsItems = scope.get(),
    )
}
