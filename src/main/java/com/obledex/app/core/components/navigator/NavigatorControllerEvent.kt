/*
 * Closed set of controller events; being sealed, a when over them can cover every case without an
 * else branch.
 */
package com.obledex.app.core.components.navigator

import com.obledex.app.core.utils.EloClock

sealed class NavigatorControllerEvent {
	
	data class Navigate(
		val destination: NavigationDestination,
		val action: NavigationAction = NavigationAction.Goto,
		val addToBackstack: Boolean = true,
		val timestamp: Long = EloClock.currentTimeMillis(),
	) : NavigatorControllerEvent()
	
	/**
	 * HandleBack and GoBackToRoot carry no data, so each is a single shared object.
	 */
	object HandleBack : NavigatorControllerEvent()
	
	data class GoBack(
		val destination: NavigationDestination,
		val inclusive: Boolean = true,
	) : NavigatorControllerEvent()

    data class GoBackHost(
        val host: NavigationHost,
        val inclusive: Boolean = true,
    ) : NavigatorControllerEvent()

	object GoBackToRoot : NavigatorControllerEvent()
	
	/**
	 * Carries the new NavigatorState together with the host it belongs to.
	 */
	data class StateChanged(val host: NavigationHost, val state: NavigatorState) : NavigatorControllerEvent()
	
}
