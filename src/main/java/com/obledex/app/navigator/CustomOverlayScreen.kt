/*
 * Defines a Screen value for a custom overlay, holding its destination, an optional lifecycle and
 * saved state, and a creation timestamp.
 */
package com.obledex.app.navigator

import com.obledex.app.core.android.lifecycle.ScreenLifecycle
import com.obledex.app.core.components.navigator.NavigationDestination
import com.obledex.app.core.components.navigator.SavedStateHandle
import com.obledex.app.core.components.navigator.Screen
import com.obledex.app.core.utils.EloClock

/**
 * The timestamp defaults to the clock reading at construction, so two screens built at different
 * times are unequal under the data-class equals.
 */
internal data class CustomOverlayScreen(override val destination: NavigationDestination,
                                        override val lifecycle: ScreenLifecycle? = null,
                                        override val timestamp: Long = EloClock.currentTimeMillis(),
                                        override val savedStateHandle: SavedStateHandle? = null) : Screen {
    /**
     * Only name and host appear in the string; lifecycle, timestamp and saved state are left out.
     */
    override fun toString(): String = "CustomOverlayScreen{" +
            "$name,host=${this.host}" +
            "}"
}
