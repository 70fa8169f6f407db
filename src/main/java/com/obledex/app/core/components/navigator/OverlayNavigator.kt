package com.obledex.app.core.components.navigator

import com.obledex.app.core.android.lifecycle.ApplicationLifecycle
import com.obledex.app.core.components.screen.ScreenViewModelFactory

class OverlayNavigator(applicationLifecycle: ApplicationLifecycle, factory: ScreenViewModelFactory) :
    AbstractNavigator(applicationLifecycle, factory) {

    /**
     * A fixed getter, so every instance reports the Overlay host.
     */
    override val host: NavigationHost
        get() = NavigationHost.Overlay

    /**
     * Going back is always allowed in an [OverlayNavigator].
     */
    override fun canGoBack(backstack: List<Screen>): Boolean = true

    /**
     * Unlike ScreenNavigator, which returns true here, an overlay does not keep its root screen.
     */
    override fun keepRootScreen(): Boolean = false

    /**
     * When detaching a Screen from an [OverlayNavigator], it is always removed
     * from the backstack.
     */
    override fun popFromBackstackWhenScreenIsDetached(key: NavigationDestination): Boolean = true
}
