/*
 * Drives a sign-in screen: each user action goes through mapEventToState, which validates the
 * username and password as they are typed, blocks repeated login taps and runs the login in a
 * background coroutine. A successful login stores the session id and credentials in Settings and
 * replaces the navigation stack with the Desktop screen. A failed login adds a LoginFailed action
 * back into the bloc, which clears the loading flag and forwards the failure to the notification
 * channel. A failed nickname login is retried once with ".1" appended.
 */
package com.obledex.app.screens.signincredentials

import android.content.Context
import com.obledex.app.core.Settings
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
import com.obledex.app.core.session.api.LoginResponse
import com.obledex.app.core.session.api.SessionManager
import com.obledex.app.feature.legacy.R
import com.obledex.app.screens.signupsignin.bloc.toErrorString
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch

/**
 * The initial username is the navigation destination's args when they are a String, otherwise
 * empty; every other field comes from SigninCredentialsState.INITIAL.
 */
class SigninCredentialsViewModel(
    destination: NavigationDestination,
    private val context: Context,
    private val sessionManager: SessionManager,
    private val settings: Settings,
    internal val navigation: EloNavigation,
    private val eloScreens: EloScreens,
) :
    Bloc<SigninCredentialsState, SigninCredentialsAction>(
        SigninCredentialsState.INITIAL.copy(username = destination.args as? String ?: "")
    ), ScreenViewModel {

    internal val logger: Logger = EloLogger()

    /**
     * Usernames must match Credentials.USERNAME_REGEXP and be 3 to 20 characters long.
     */
    private val usernameValidator = RegexTextInputValidator(pattern = Credentials.USERNAME_REGEXP, minCount = 3, maxCount = 20)
    /**
     * Passwords must match Credentials.PASSWORD_REGEXP and be 5 to 20 characters long.
     */
    private val passwordValidator = RegexTextInputValidator(pattern = Credentials.PASSWORD_REGEXP, minCount = 5, maxCount = 20)

    /**
     * Property initialisers and init blocks run in declaration order, so the validators and logger
     * already exist when start() is called.
     */
    init {
        start()
    }

    /**
     * An invalid character always yields a message, while a too-short value yields one only when
     * the field is not focused, so typing is not flagged mid-entry; every other result gives null.
     */
    private fun validationError(
        validation: Credentials.ValidationResult,
        focused: Boolean = false
    ): String? = when {
        validation is Credentials.ValidationResult.InvalidChar -> validation.toErrorString(context)
        validation is Credentials.ValidationResult.TooShort && !focused -> context.getString(
            com.obledex.app.ui.foundation.R.string.text_input_validation_too_short,
            validation.minCount
        )

        else -> null
    }

    override fun mapEventToState(
        event: SigninCredentialsAction
    ): Flow<SigninCredentialsState> {
        return when (event) {
            is SigninCredentialsAction.UsernameInput -> {
                flow {
                    // The raw input is stored even when validation fails, so the field always
                    // shows what was typed next to its validation result.
                    val result = usernameValidator.validate(event.value)
                    emit(
                        currentState.copy(
                            username = event.value,
                            usernameValidation = result,
                        )
                    )
                }
            }

            is SigninCredentialsAction.PasswordInput -> {
                flow {
                    val result = passwordValidator.validate(event.value)
                    emit(
                        currentState.copy(
                            password = event.value,
                            passwordValidation = result,
                        )
                    )
                }
            }

            is SigninCredentialsAction.FocusChanged -> {
                // Focus changes produce no new state.
                flow {}
            }

            is SigninCredentialsAction.LoginFailed -> {
                flow {
                    // Clearing isLoading here lets a later LoginClicked pass the guard again.
                    emit(currentState.copy(isLoading = false))
                    notificationChannel.tryEmit(event)
                }
            }

            is SigninCredentialsAction.LoginClicked -> {
                flow {
                    // avoid multiple runs when rapidly taping on login button
                    if (currentState.isLoading) return@flow
                    // mark as loading
                    emit(currentState.copy(isLoading = true))
                    // run the tasks in the background
                    coroutineScope.launch {
                        // This coroutine runs outside the returned flow, so its errors never reach
                        // the collector; they are turned into a LoginFailed action through add
                        // instead.
                        try {
                            // perform login
                            this@SigninCredentialsViewModel.login(currentState)
                            // navigate to the desktop screen
                            navigation.navigate(
                                ScreenName.Desktop,
                                action = NavigationAction.Clear,
                            )
                        } catch (e: Throwable) {
                            logger.error("unable to register", e)
                            add(
                                SigninCredentialsAction.LoginFailed(e)
                            )
                        }
                    }
                }
            }

            is SigninCredentialsAction.BackClicked -> {
                flow {
                    navigation.goBack()
                }
            }

            is SigninCredentialsAction.ForgotPasswordClicked -> {
                flow {
                    eloScreens.requestNewPassword()
                }
            }

            else -> {
                emptyFlow()
            }
        }
    }

    /**
     * If the request throws, nothing is written to settings; otherwise the session id is stored
     * first, then the userId from the response together with the password the user typed.
     */
    internal suspend fun login(state: SigninCredentialsState) {
        // perform login request
        val response = login(state.username, state.password)
        // store the session id
        settings.sessionId = response.sessionId
        // store the user id and password
        settings.updateCredentials(
            userId = response.userId,
            password = state.password,
        )
        logger.info("login: userId={}", response.userId)
    }

    /**
     * Example: if "alice" fails, "alice.1" is tried; if that also fails, the first exception is
     * thrown. A nickname that already ends with ".1" is never retried, so "alice.1.1" is never
     * attempted.
     */
    private suspend fun login(nickname: String, password: String): LoginResponse {
        return try {
            sessionManager.loginByNickname(nickname, password)
        } catch (e: Throwable) {
            when {
                // Cancellation is rethrown unchanged, so a cancelled coroutine is neither retried
                // nor treated as a failed login.
                e is CancellationException -> {
                    throw e
                }
                nickname.endsWith(".1") -> {
                    // username already terminates with ".1", rethrow the same exception
                    throw e
                }
                else -> {
                    logger.debug { "re-trying login with $nickname.1" }
                    // re-try with ".1" appendix
                    try {
                        sessionManager.loginByNickname("$nickname.1", password)
                    } catch (t: Throwable) {
                        // throw the original exception, not the one of the second attempt,
                        // unless the second attempt was cancelled
                        throw if (t is CancellationException) t else e
                    }
                }
            }
        }
    }

    /**
     * Going back is routed through the BackClicked action, so it is handled by mapEventToState
     * like every other action.
     */
    fun onNavigateBackClicked() {
        add(SigninCredentialsAction.BackClicked)
    }

    /**
     * Logs before handing clean-up to the Bloc base class.
     */
    override fun dispose() {
        logger.debug { "dispose" }
        super.dispose()
    }
}
