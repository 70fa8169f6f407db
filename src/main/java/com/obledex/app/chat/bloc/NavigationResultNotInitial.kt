/*
 * Predicate that accepts every navigation result except NavigationResult.Initial.
 */
package com.obledex.app.chat.bloc

import com.obledex.app.core.components.navigator.NavigationResult

class NavigationResultNotInitial : suspend (NavigationResult) -> Boolean {

    override suspend fun invoke(result: NavigationResult): Boolean = result !is NavigationResult.Initial

}
