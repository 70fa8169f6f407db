/*
 * Binds a destination to its view model and lifecycle as one disposable screen, taking its
 * timestamp from EloClock when none is given. Back handling and state saving go to the view model,
 * and disposal status comes from the lifecycle.
 */
package com.obledex.app.core.components.navigator

import com.obledex.app.core.android.lifecycle.ScreenLifecycle
import com.obledex.app.core.components.screen.ScreenViewModel
import com.obledex.app.core.utils.Disposable
import com.obledex.app.core.utils.EloClock
import com.obledex.app.core.utils.tryDispose

data class AbstractScreen(
    override val destination: NavigationDestination,
    val viewModel: ScreenViewModel,
    override val lifecycle: ScreenLifecycle,
    override val timestamp: Long = EloClock.currentTimeMillis(),
    override val savedStateHandle: SavedStateHandle? = null
) : Screen, Disposable {

    override fun handleBack() = viewModel.handleBack()

    /**
     * The view model is torn down first, then the lifecycle. isDisposed reads only the lifecycle.
     */
    override fun dispose() {
        viewModel.tryDispose()
        lifecycle.dispose()
    }

    override val isDisposed get() = lifecycle.isDisposed

    override fun saveState(): Any? = viewModel.saveState()

    override fun toString(): String = "Screen{${name},host=${host}}"
}
