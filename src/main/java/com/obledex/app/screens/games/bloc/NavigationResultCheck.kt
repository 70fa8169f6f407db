package com.obledex.app.screens.games.bloc

import com.obledex.app.core.components.navigator.NavigationResult

/**
 * Checks if the navigation result is not Initial.
 */
internal class NavigationResultCheck {
    /**
     * True for every NavigationResult except Initial; the body itself never suspends.
     */
    suspend operator fun invoke(result: NavigationResult): Boolean =
        result !is NavigationResult.Initial
}
