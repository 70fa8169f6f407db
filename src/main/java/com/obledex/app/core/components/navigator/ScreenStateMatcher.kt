/*
 * Tests whether a navigator state belongs to the destination by comparing their ids only.
 */
package com.obledex.app.core.components.navigator

internal class ScreenStateMatcher(
    private val destination: NavigationDestination
) {

    suspend fun invoke(
        state: NavigatorState
    ): Boolean {
        return state.id == destination.id
    }
}
