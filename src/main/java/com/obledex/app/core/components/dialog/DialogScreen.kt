/*
 * Describes a dialog as a navigator screen that carries its cancelable flag and a back handler
 * supplied by whoever creates it. handleBack delegates to that lambda and returns its result.
 * dispose releases the optional view model first and then the optional lifecycle, skipping either
 * one when it is null.
 */
package com.obledex.app.core.components.dialog

import com.obledex.app.core.android.lifecycle.ScreenLifecycle
import com.obledex.app.core.components.navigator.NavigationDestination
import com.obledex.app.core.components.navigator.SavedStateHandle
import com.obledex.app.core.components.navigator.Screen
import com.obledex.app.core.components.screen.ScreenViewModel
import com.obledex.app.core.utils.EloClock
import com.obledex.app.core.utils.tryDispose

data class DialogScreen(
    override val destination: NavigationDestination,
    override val timestamp: Long = EloClock.currentTimeMillis(),
    override val lifecycle: ScreenLifecycle? = null,
    override val savedStateHandle: SavedStateHandle? = null,
    val viewModel: ScreenViewModel? = null,

    val isCancelable: Boolean,
    val onHandleBack: () -> Boolean
) : Screen {

    override fun handleBack(): Boolean {
        return onHandleBack.invoke()
    }

    fun dispose() {
        viewModel?.tryDispose()
        lifecycle?.dispose()
    }

}
