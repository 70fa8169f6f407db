package com.obledex.app.core.components.navigator

import com.obledex.app.core.android.lifecycle.EloLifecyle
import com.obledex.app.core.components.screen.ScreenName

/**
 * A screen shown by a [Navigator], bound to a [NavigationDestination].
 */
public interface Screen {
    /**
     * host, name and id are read from destination on every access, so an implementation only
     * supplies destination; overriding one can make it disagree with destination.
     */
    public val host: NavigationHost
        get() = destination.host
    public val name: ScreenName
        get() = destination.screenName
    public val id: NavigationDestination.Id
        get() = destination.id
    public val destination: NavigationDestination
    public val savedStateHandle: SavedStateHandle
    public val lifecycle: EloLifecyle

    /**
     * Creation time of the screen.
     */
    public val timestamp: Long

    /**
     * True means we have handled the back event and it should be consumed ; false if the system should handle it.
     */
    public fun handleBack(): Boolean = false

    /**
     * Returns the state to persist for this screen, or null if there is none.
     */
    public fun saveState(): Any? = null
}
