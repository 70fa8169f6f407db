/*
 * Suspending predicate that is true for any navigation result other than NavigationResult.Initial.
 */
package com.obledex.app.feature.inappnotifications.domain.manager

import com.obledex.app.core.components.navigator.NavigationResult

class NavigationResultNotInitialPredicate : suspend (NavigationResult) -> Boolean {

    override suspend fun invoke(result: NavigationResult): Boolean {
        return result !is NavigationResult.Initial
    }
}
