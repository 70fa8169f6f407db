/*
 * Declares how screens are shown as popups; the NavigationDestination returned by show is the
 * handle later passed to cancel.
 */
package com.obledex.app.core.components.popup

import com.obledex.app.core.components.navigator.NavigationDestination
import com.obledex.app.core.components.navigator.NavigationResult
import com.obledex.app.core.components.screen.ScreenName
import kotlin.time.Duration
import kotlinx.coroutines.flow.MutableStateFlow

interface PopupManager {
    /**
     * Every parameter except screenName defaults to null.
     */
    fun show(
        screenName: ScreenName,
        args: Any? = null,
        result: MutableStateFlow<NavigationResult>? = null,
        duration: Duration? = null,
    ): NavigationDestination

    fun cancel(destination: NavigationDestination)

    fun hideAll()
}
