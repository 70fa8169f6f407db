/*
 * Drives an automatic sign-in screen: on creation it reads the user id and password from the
 * navigation destination's arguments, runs a login and navigates according to the outcome.
 * Construction fails with IllegalArgumentException when the arguments are missing or of another
 * type. The only event, Cancel, navigates back from this destination.
 */
package com.obledex.app.feature.signup.ui.autosignin

import com.obledex.app.core.bloc.Bloc
import com.obledex.app.core.components.navigator.AutoSigninArgs
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationAction
import com.obledex.app.core.components.navigator.NavigationDestination
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.components.screen.ScreenViewModel
import com.obledex.app.core.components.screenswitcher.viewmodel.EloScreens
import com.obledex.app.core.session.api.UserIsSuspendedException
import com.obledex.app.feature.signup.domain.usecase.LoginUseCase
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flow

/**
 * Presentation model for the signin page
 */
class AutoSigninViewModel(
    private val destination: NavigationDestination,
    private val login: LoginUseCase,
    private val navigator: EloNavigation,
    private val eloScreens: EloScreens,
) : Bloc<AutoSigninViewModel.State, AutoSigninViewModel.Event>(State()), ScreenViewModel {

    sealed class Event {
        object Cancel : Event()
    }

    data class State(
        val busy: Boolean = true,
    )

    /**
     * Must stay above the init block: property initializers and init blocks run in declaration
     * order, so this ordering makes sure args is set before start() is called.
     */
    private val args: AutoSigninArgs =
        (destination.args ?: throw IllegalArgumentException("no args provided"))
            .let { it as? AutoSigninArgs } ?: throw IllegalArgumentException(
            "unable to cast args to ${AutoSigninArgs::class.java.simpleName}"
        )

    override fun saveState(): Any? {
        return super<ScreenViewModel>.saveState()
    }

    init {
        start()
    }

    override fun onStart() {
        coroutineScope.launch {
            runCatching {
                login.loginByUserId(args.userId, args.password)
            }.onFailure {
                // Rethrown so that cancelling the scope stops the coroutine, instead of counting
                // as a failed login and navigating to the credentials screen.
                if (it is CancellationException) throw it
                if (it is UserIsSuspendedException) {
                    eloScreens.gotoActorSuspended(it)
                } else {
                    navigator.navigate(ScreenName.SigninCredentials)
                }
            }.onSuccess {
                // On success the Desktop screen is opened with the Clear action, while every
                // failure other than a suspension goes to the credentials screen instead.
                navigator.navigate(ScreenName.Desktop, action = NavigationAction.Clear)
            }
        }
    }

    override fun mapEventToState(event: Event): Flow<State> {
        // The Cancel flow only navigates back and emits no State, so the state keeps its initial
        // busy value.
        return when (event) {
            is Event.Cancel -> flow { navigator.goBack(destination = destination) }
            else -> emptyFlow()
        }
    }

    override fun handleBack(): Boolean {
        return true
    }
}
