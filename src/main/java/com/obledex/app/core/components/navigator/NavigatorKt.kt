@file:JvmName("NavigatorKt")

package com.obledex.app.core.components.navigator

import com.obledex.app.core.components.screen.ScreenName

/**
 * Convenience navigation helper that keeps host routing consistent for [ScreenName].
 *
 * It automatically resolves target host from [EloScreenHostMapping] and falls back to
 * [NavigationHost.Screen].
 */
fun Navigator.navigate(
	screenName: ScreenName,
	args: Any? = null,
	action: NavigationAction = NavigationAction.Goto
) = navigate(
	destination = NavigationDestination(
		host = EloScreenHostMapping.hosts[screenName] ?: NavigationHost.Screen,
		screenName = screenName,
		args = args,
	),
	action = action
)
