/*
 * A predicate that is true when a screen's id equals the destination's id; all other fields are
 * ignored.
 */
package com.obledex.app.core.components.navigator

internal class ScreenMatchesDestination(private val destination: NavigationDestination) : (Screen) -> Boolean {
    override fun invoke(it: Screen): Boolean = it.id == destination.id
}
