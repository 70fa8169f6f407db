/*
 * Holds the screen backstack, whose last entry is the active screen.
 */
package com.obledex.app.core.components.navigator

data class NavigatorControllerState(
	val backstack: List<Screen>,
) {

	/**
	 * Null when the backstack is empty.
	 */
	val activeScreen: Screen?
		get() = backstack.lastOrNull()


}
