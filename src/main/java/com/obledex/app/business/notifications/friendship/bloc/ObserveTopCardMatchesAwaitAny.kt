/*
 * Predicate that treats every navigation result except the initial one as a finished wait by
 * returning true.
 */
package com.obledex.app.business.notifications.friendship.bloc

import com.obledex.app.core.components.navigator.NavigationResult

internal class ObserveTopCardMatchesAwaitAny : suspend (NavigationResult) -> Boolean {
    override suspend fun invoke(result: NavigationResult): Boolean {
        return when (result) {
            is NavigationResult.Initial -> false
            else -> true
        }
    }
}
