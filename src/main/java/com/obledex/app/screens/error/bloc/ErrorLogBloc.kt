package com.obledex.app.screens.error.bloc

import com.obledex.app.core.application.ErrorLog
import com.obledex.app.core.application.ErrorLogData
import com.obledex.app.core.bloc.AnyBloc
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class ErrorLogBloc : AnyBloc<ErrorLogState>(
    initialState = ErrorLogState()
), KoinComponent {
    val errorLog: ErrorLog = get()

    init {
        start()
    }

    override fun mapEventToState(event: Any): Flow<ErrorLogState> {
        return when (event) {
            is ErrorLogAction.Start -> flow {
                emit(currentState.copy(isLoading = false, items = errorLog.logs.toList()))
                // Forward entries logged later to this bloc as events
                coroutineScope.launch {
                    // Launched in the bloc's scope, not the flow, so collection continues after
                    // this flow completes and ends with that scope.
                    errorLog.events.collect {
                        add(it)
                    }
                }
            }
            is ErrorLogData -> flow {
                // Appends to the state current at emit time, so entries accumulate in arrival
                // order and duplicates are kept.
                emit(currentState.let {
                    it.copy(isLoading = false, items = it.items + event)
                })
            }
            else -> emptyFlow()
        }
    }
}
