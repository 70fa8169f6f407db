/*
 * Backs a test screen: it starts in Loading and calls start() from init, onStart launches a
 * coroutine that replaces the state with a random string list, and GoBack navigates back while
 * every other event yields no state.
 */
package com.obledex.app.screens.compose.bloc

import com.obledex.app.core.application.EloApplication
import com.obledex.app.core.bloc.AnyBloc
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import org.apache.commons.lang3.RandomStringUtils
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class ComposeTestBloc : AnyBloc<ComposeTestState>(ComposeTestState.Loading), KoinComponent {
    private val application: EloApplication by inject()

    init {
        start()
    }

    override fun onStart() {
        coroutineScope.launch {
            updateState {
                ComposeTestState.Loaded(
                    (0..99).map {
                        RandomStringUtils.randomAlphabetic(20)
                    }
                )
            }
        }
    }

    override fun mapEventToState(event: Any): Flow<ComposeTestState> = when (event) {
        is ComposeTestEvent.GoBack -> flow {
            // This runs only when the flow is collected, and it emits no state.
            application.navigator.goBack()
        }
        else -> emptyFlow<ComposeTestState>()
    }
}
