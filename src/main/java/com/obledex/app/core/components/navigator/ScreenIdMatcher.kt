package com.obledex.app.core.components.navigator

/**
 * Matches by id equality only, so any screens sharing an id all match.
 */
internal class ScreenIdMatcher(private val id: NavigationDestination.Id) : (Screen) -> Boolean {

    /**
     * Predicate for searching screens by the destination's id alone.
     */
    constructor(destination: NavigationDestination) : this(destination.id)

    override fun invoke(screen: Screen): Boolean {
        return screen.id == id
    }
}
