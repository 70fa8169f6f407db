/*
 * A suspending predicate that is true for any navigation result other than
 * NavigationResult.Initial, including every other subtype.
 */
package com.obledex.app.business.notifications.friendship.bloc

import com.obledex.app.core.components.navigator.NavigationResult

class NonInitialNavigationResultCheck : suspend (NavigationResult) -> Boolean {
    override suspend fun invoke(result: NavigationResult): Boolean {
        return result !is NavigationResult.Initial
    }
}
