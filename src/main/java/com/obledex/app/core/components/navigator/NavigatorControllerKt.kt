/*
 * Looks up the navigator for a host, cast to a chosen subtype.
 */
@file:JvmName("NavigatorControllerKt")

package com.obledex.app.core.components.navigator

inline fun <reified T : Navigator> NavigatorController.navigator(host: NavigationHost): T? {
	// Returns null for an unregistered host; a navigator of another type throws
	// ClassCastException.
	return navigators[host] as T?
}
