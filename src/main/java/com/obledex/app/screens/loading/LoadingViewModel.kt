/*
 * View model for the loading screen that builds a LoadingBloc from the navigation destination and
 * the context and exposes it as its bloc. State and events pass through that bloc. Disposal runs
 * BlocViewModel's dispose first and then logs.
 */
package com.obledex.app.screens.loading

import android.content.Context
import com.obledex.app.core.bloc.Bloc
import com.obledex.app.core.bloc.BlocViewModel
import com.obledex.app.core.components.navigator.NavigationDestination
import com.obledex.app.core.components.screen.ScreenViewModel
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Logger
import com.obledex.app.screens.loading.bloc.LoadingBloc
import com.obledex.app.screens.loading.bloc.LoadingState

class LoadingViewModel(
    destination: NavigationDestination,
    context: Context,
    onInitialize: (suspend () -> Unit)? = null,
    onFinish: (suspend () -> Unit)? = null
): ScreenViewModel, BlocViewModel<LoadingState, Any> {
    private val logger: Logger = EloLogger()

    override val bloc: Bloc<LoadingState, Any> = LoadingBloc(destination, context)

    override fun toString(): String {
        return "loading"
    }

    override fun dispose() {
        // The qualified super picks BlocViewModel's dispose from among the supertypes.
        super<BlocViewModel>.dispose()
        logger.debug{ "dispose" }
    }
}
