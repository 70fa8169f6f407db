/*
 * Back-stack navigator contract: the stack is exposed as a state flow, with operations to
 * navigate, pop and rewind it.
 */
package com.obledex.app.core.components.navigator

import kotlinx.coroutines.flow.StateFlow

interface Navigator {
	/**
	 * Back stack state source.
	 */
	val state: StateFlow<NavigatorState>

	/**
	 * Navigates to destination.
	 */
	fun navigate(
		destination: NavigationDestination,
		action: NavigationAction = NavigationAction.Goto
	)

	fun handleBack()

	fun onScreenAttached(screen: NavigationBackStackEntry)

	fun onScreenDetached(screen: NavigationBackStackEntry)

	fun pop(destination: NavigationDestination)

	/**
	 * The default reads the top entry, so calling this without a destination on an empty back
	 * stack throws.
	 */
	fun goBack(
		destination: NavigationDestination = state.value.backstack.last().destination,
		inclusive: Boolean = true
	)

	fun goBack(host: NavigationHost, inclusive: Boolean = true)
}
