/*
 * Owns the error log bloc and sends Start to it when constructed. Closing the screen navigates
 * back.
 */
package com.obledex.app.screens.error

import com.obledex.app.core.bloc.Bloc
import com.obledex.app.core.bloc.BlocViewModel
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.screen.ScreenViewModel
import com.obledex.app.screens.error.bloc.ErrorLogAction
import com.obledex.app.screens.error.bloc.ErrorLogBloc
import com.obledex.app.screens.error.bloc.ErrorLogState
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class ErrorLogViewModel : BlocViewModel<ErrorLogState, Any>, ScreenViewModel, KoinComponent {
    override val bloc: Bloc<ErrorLogState, Any> = ErrorLogBloc()

    init {
        // Start is sent from init, so loading begins as soon as the model exists.
        bloc.add(ErrorLogAction.Start)
    }

    fun onCloseClicked() {
        // The navigator is looked up in Koin on each click.
        get<EloNavigation>().goBack()
    }
}
