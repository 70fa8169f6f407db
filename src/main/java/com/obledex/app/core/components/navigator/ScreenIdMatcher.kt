package com.obledex.app.core.components.navigator

/**
 * Matches by id equality only, so any screens sharing an id all match.
 */
internal class ScreenIdMatcher(private val id: NavigationDestination.Id) : (Screen) -> Boolean {
    override fun invoke(screen: Screen): Boolean {
        return screen.id == id
    }
}
