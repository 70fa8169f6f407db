package com.obledex.app.core.components.navigator

/**
 * Predicate for searching screens by id alone, so two screens sharing an id both match.
 */
internal class ScreenIdMatcher(
    private val destination: NavigationDestination
) : (Screen) -> Boolean {

    override fun invoke(screen: Screen): Boolean = screen.id == destination.id
}
