/*
 * Builds a suspending predicate that is true for any navigation result except Initial.
 */
package com.obledex.app.feature.tournament.ui.tournament.viewmodel

import com.obledex.app.core.components.navigator.NavigationResult

internal fun consumedOnce(): suspend (NavigationResult) -> Boolean = { navigationResult ->
    navigationResult != NavigationResult.Initial
}
