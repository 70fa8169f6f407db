package com.obledex.app.ui.gameoftheweek

import android.content.Context
import com.obledex.app.core.application.EloApplication
import com.obledex.app.core.bloc.Bloc
import com.obledex.app.core.bloc.BlocViewModel
import com.obledex.app.core.components.screen.ScreenViewModel
import com.obledex.app.core.domain.usecases.SendMessageUseCase
import com.obledex.app.ui.gameoftheweek.bloc.GameOfTheWeekBloc
import com.obledex.app.ui.gameoftheweek.bloc.GameOfTheWeekState

/**
 * The bloc is created once, when the view model is constructed, so its state lasts as long as this
 * view model. Its event type is Any, not GameOfTheWeekEvent.
 */
class GameOfTheWeekViewModel(
    application: EloApplication,
    sendMessage: SendMessageUseCase,
    context: Context
) :
    ScreenViewModel, BlocViewModel<
        GameOfTheWeekState,
        Any
    > {

    override val bloc: Bloc<GameOfTheWeekState, Any> =
        GameOfTheWeekBloc(application, sendMessage, context)

}
