/*
 * Sets up AbstractNavigator for the Screen host: going back is always allowed, the root screen is
 * kept, and detached screens are never popped from the backstack.
 */
package com.obledex.app.core.components.navigator

import com.obledex.app.core.android.lifecycle.ApplicationLifecycle
import com.obledex.app.core.components.screen.ScreenViewModelFactory

class ScreenNavigator(applicationLifecycle: ApplicationLifecycle, factory: ScreenViewModelFactory) :
    AbstractNavigator(applicationLifecycle, factory) {

    override val host: NavigationHost
        get() = NavigationHost.Screen

    /**
     * The backstack is ignored, so even an empty one returns true.
     */
    override fun canGoBack(backstack: List<Screen>): Boolean = true

    override fun keepRootScreen(): Boolean = true

    override fun popFromBackstackWhenScreenIsDetached(key: NavigationDestination): Boolean = false
}
