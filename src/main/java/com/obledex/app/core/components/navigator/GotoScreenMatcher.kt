package com.obledex.app.core.components.navigator

/**
 * Predicate that matches any screen whose id equals the id of the given screen.
 */
internal class GotoScreenMatcher(private val screen: Screen) : (Screen) -> Boolean {
    override fun invoke(value: Screen): Boolean {
        return value.id == screen.id
    }
}
