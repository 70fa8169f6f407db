package com.obledex.app.core.components.screen

import com.obledex.app.core.android.lifecycle.ScreenLifecycle
import com.obledex.app.core.components.navigator.NavigationDestination

/**
 * A factory class to create [ScreenViewModel] for screens.
 */
fun interface ScreenViewModelFactory {
    /** Creates a new instance of [ScreenViewModel] for the given [destination], [screenLifecycle] and [savedState]. */
    fun create(
        destination: NavigationDestination,
        screenLifecycle: ScreenLifecycle,
        savedState: Any?
    ): ScreenViewModel
}
