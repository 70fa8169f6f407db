/*
 * Supplies the compose test screen's view model, which creates its own ComposeTestBloc typed on
 * ComposeTestState with Any events.
 */
package com.obledex.app.screens.compose

import com.obledex.app.core.bloc.Bloc
import com.obledex.app.core.bloc.BlocViewModel
import com.obledex.app.core.components.screen.ScreenViewModel
import com.obledex.app.screens.compose.bloc.ComposeTestBloc
import com.obledex.app.screens.compose.bloc.ComposeTestState

/**
 * ViewModel of ComposeTestView.
 */
class ComposeTestViewModel: BlocViewModel<ComposeTestState, Any>, ScreenViewModel {
    /**
     * Built with the view model, so the bloc lives as long as this instance.
     */
    override val bloc: Bloc<ComposeTestState, Any> = ComposeTestBloc()
}
