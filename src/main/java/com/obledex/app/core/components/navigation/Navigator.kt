/*
 * Contract for one navigation host: navigate opens a destination, by default with Goto, returning
 * its screen or null; NavigatorController uses popBackStack's result to decide whether to keep
 * popping.
 */
package com.obledex.app.core.components.navigation

import com.obledex.app.core.components.navigator.AbstractScreen
import com.obledex.app.core.components.navigator.NavigationAction
import com.obledex.app.core.components.navigator.NavigationDestination

interface Navigator {
    suspend fun navigate(
        destination: NavigationDestination,
        action: NavigationAction = NavigationAction.Goto,
    ): AbstractScreen?

    suspend fun popBackStack(): Boolean
}
