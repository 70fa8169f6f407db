/*
 * Bundles a destination with its lifecycle and view model as one back-stack item; id, name and
 * host are computed from the destination on each read.
 */
package com.obledex.app.core.components.navigator

import com.obledex.app.core.android.lifecycle.ScreenLifecycle
import com.obledex.app.core.components.screen.ScreenName

typealias NavigationBackStack = MutableList<NavigationBackStackEntry>

data class NavigationBackStackEntry(
    val destination: NavigationDestination,
    val lifecycle: ScreenLifecycle,
    val viewModel: NavigationViewModel
) {
    val id: NavigationDestination.Id get() = destination.id
    val name: ScreenName get() = destination.screenName
    val host: NavigationHost get() = destination.host
}
