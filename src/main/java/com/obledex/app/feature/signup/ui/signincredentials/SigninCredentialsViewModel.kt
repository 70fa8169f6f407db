/*
 * Runs the nickname-and-password sign-in screen as a Bloc. Input actions map to flows that emit an
 * updated copy of the current state, and click actions navigate. Login runs in a coroutine on the
 * Bloc's scope. On success it clears the back stack to the desktop screen; any throwable is fed
 * back as a LoginFailed action, which resets loading and then either routes to the suspended
 * screen or goes to the notification channel.
 */
package com.obledex.app.feature.signup.ui.signincredentials

import com.obledex.app.core.bloc.Bloc
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationAction
import com.obledex.app.core.components.navigator.NavigationDestination
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.components.screen.ScreenViewModel
import com.obledex.app.core.components.screenswitcher.viewmodel.EloScreens
import com.obledex.app.core.components.textinput.RegexTextInputValidator
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Logger
import com.obledex.app.core.session.Credentials
import com.obledex.app.core.session.api.AuthenticationException
import com.obledex.app.feature.signup.domain.usecase.LoginUseCase
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch

/**
 * The nickname is prefilled from the destination args only when they are a String; any other value
 * or null gives an empty nickname.
 */
class SigninCredentialsViewModel(
    destination: NavigationDestination,
    private val navigation: EloNavigation,
    private val eloScreens: EloScreens,
    private val loginUseCase: LoginUseCase
) : Bloc<SigninCredentialsState, SigninCredentialsAction>(
    SigninCredentialsState.INITIAL.copy(
        nickname = destination.args as? String ?: ""
    )
), ScreenViewModel {
    private val logger: Logger = EloLogger()

    private val usernameValidator =
        RegexTextInputValidator(Credentials.USERNAME_REGEXP, 3, 20)
    private val passwordValidator =
        RegexTextInputValidator(Credentials.PASSWORD_REGEXP, 5, 20)

    init {
        start()
    }

    override fun mapEventToState(event: SigninCredentialsAction): Flow<SigninCredentialsState> {
        return when (event) {
            is SigninCredentialsAction.UsernameInput ->
                flow {
                    // The raw value and its validation result are stored in one copy, so the two
                    // always change together on each keystroke action.
                    emit(
                        currentState.copy(
                            nickname = event.value,
                            nicknameValidation = usernameValidator.validate(event.value)
                        )
                    )
                }

            is SigninCredentialsAction.PasswordInput ->
                flow {
                    emit(
                        currentState.copy(
                            password = event.value,
                            passwordValidation = passwordValidator.validate(event.value)
                        )
                    )
                }

            is SigninCredentialsAction.FocusChanged ->
                flow {}

            is SigninCredentialsAction.LoginFailed ->
                flow {
                    // Loading is cleared before the error is routed, so the state is reset even
                    // when the user is sent to another screen.
                    emit(currentState.copy(isLoading = false))

                    val error = event.error
                    // Only an AuthenticationException with exactly this code navigates. Every
                    // other error, including other authentication codes, is passed on as the
                    // LoginFailed action itself.
                    if(error is AuthenticationException && error.code == "UserIsSuspended") {
                        navigation.navigate(ScreenName.ActorSuspended)
                    } else {
                        notificationChannel.tryEmit(event)
                    }
                }

            is SigninCredentialsAction.LoginClicked ->
                flow {
                    // A second click while a login is in flight emits nothing, so only one login
                    // request can run at a time.
                    if (currentState.isLoading) {
                        return@flow
                    }
                    emit(currentState.copy(isLoading = true))
                    // The login runs in a separate launch, so this flow finishes right after
                    // emitting the loading state. Its outcome comes back later through add rather
                    // than through this flow.
                    coroutineScope.launch {
                        try {
                            loginUseCase.loginByNickname(
                                nickname = currentState.nickname,
                                password = currentState.password
                            )
                            navigation.navigate(
                                screenName = ScreenName.Desktop,
                                action = NavigationAction.Clear
                            )
                        } catch (e: Throwable) {
                            logger.error("unable to register", e)
                            // Failures re-enter as an action, so state changes still happen only
                            // inside mapEventToState.
                            add(SigninCredentialsAction.LoginFailed(e))
                        }
                    }
                }

            is SigninCredentialsAction.BackClicked ->
                flow {
                    navigation.goBack()
                }

            is SigninCredentialsAction.ForgotPasswordClicked ->
                flow {
                    navigation.navigate(ScreenName.ResetPassword)
                }

            else -> emptyFlow()
        }
    }

    override fun dispose() {
        // Logs the disposal, then hands cleanup to the Bloc.
        logger.debug { "dispose" }
        super.dispose()
    }
}
