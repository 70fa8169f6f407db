/*
 * Declares a controller that keeps one navigator per navigation host, publishes its combined state
 * as a read-only StateFlow, and moves forward or back by destination, host or screen name.
 */
package com.obledex.app.core.components.navigator

import com.obledex.app.core.components.screen.ScreenName

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

interface NavigatorController {

    val navigators: Map<NavigationHost, Navigator>

    val navigatorState: StateFlow<NavigatorControllerState>

    fun addNavigator(navigator: Navigator)

    fun removeNavigator(navigator: Navigator)

    fun navigate(
        destination: NavigationDestination,
        action: NavigationAction = NavigationAction.Goto,
    )
	
	/**
	 * Unlike the destination overload, this one has no default for result, so every caller must
	 * pass a MutableStateFlow of NavigationResult; args stays untyped.
	 */
	fun navigate(
        host: NavigationHost,
        screenName: ScreenName,
        args: Any? = null,
		result: MutableStateFlow<NavigationResult>,
        action: NavigationAction = NavigationAction.Goto,
		options: NavigationOptions? = null,
	)

    fun goBack()

    /**
     * In this and the next two overloads, inclusive defaults to true.
     */
    fun goBack(destination: NavigationDestination, inclusive: Boolean = true)

    fun goBack(host: NavigationHost, inclusive: Boolean = true)

    fun goBack(screenName: ScreenName, inclusive: Boolean = true)

    /**
     * Declared apart from goBack(), so going back to the root and going back one step are separate
     * operations.
     */
    fun goBackToRoot()

    fun handleBack()
}
