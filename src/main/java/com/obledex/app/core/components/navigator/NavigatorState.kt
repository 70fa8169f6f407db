package com.obledex.app.core.components.navigator

interface NavigatorState {
	/**
	 * The last entry is the top; currentScreen and activeScreen both return it, or null when
	 * empty.
	 */
	val backstack: List<NavigationBackStackEntry>

	/**
	 * The last screen on the back stack.
	 */
	val currentScreen get() = backstack.lastOrNull()

	/**
	 * The last screen on the back stack.
	 */
	val activeScreen get() = backstack.lastOrNull()
}
