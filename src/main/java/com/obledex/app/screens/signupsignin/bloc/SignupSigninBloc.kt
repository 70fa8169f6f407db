/*
 * Turns signup/sign-in actions into state flows: each action maps to a flow that updates state,
 * navigates, or launches a background registration or Facebook login. Username input is validated
 * on each change, and the shown error is derived from that validation together with the field's
 * focus. Registration and Facebook login run as coroutineScope jobs stored in the same signupJob
 * property. On success they navigate to the desktop and clear navigation; on failure they reset
 * state and report the error.
 */
package com.obledex.app.screens.signupsignin.bloc

import android.content.Context
import com.obledex.app.core.Settings
import com.obledex.app.core.android.lifecycle.EloActivity
import com.obledex.app.core.application.EloBuildConfig
import com.obledex.app.core.bloc.AnyBloc
import com.obledex.app.core.business.gamepackage.api.GamePackageManager
import com.obledex.app.core.components.dialog.DialogManager
import com.obledex.app.core.components.dialog.showErrorDialog
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationAction
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.components.screenswitcher.viewmodel.EloScreens
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Logger
import com.obledex.app.core.session.Credentials
import com.obledex.app.core.session.Credentials.ValidationResult
import com.obledex.app.core.session.api.RegistrationManager
import com.obledex.app.core.session.api.SessionManager
import com.obledex.app.core.utils.AutoCancelJobDelegate
import com.obledex.app.feature.legacy.R
import com.obledex.app.screens.signupsignin.action.SignupSigninAction
import com.obledex.app.screens.signupsignin.model.FacebookLogin
import com.obledex.app.screens.signupsignin.model.FacebookLoginData
import com.obledex.app.screens.signupsignin.model.GoogleLogin
import com.obledex.app.screens.signupsignin.model.SignupSigninState
import java.util.Locale
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

/**
 * Falls back to a default SignupSigninState when no restored state is given.
 */
class SignupSigninBloc(initialState: SignupSigninState? = null) :
    AnyBloc<SignupSigninState>(
        initialState ?: SignupSigninState()
    ), KoinComponent {

    private val logger: Logger = EloLogger()

    private val context: Context = get()
    /**
     * Used both to validate typed usernames and to generate the password for a new registration.
     */
    private val credentials = Credentials(context)
    private val registrationManager: RegistrationManager = get()
    private val sessionManager: SessionManager = get()
    private val dialogManager: DialogManager = get()
    private val settings: Settings = get()
    private val navigation: EloNavigation = get()
    private val facebookLogin: FacebookLogin =
        FacebookLogin(get() as EloActivity)
    private val googleLogin: GoogleLogin =
        GoogleLogin(get() as EloActivity, get() as EloBuildConfig)

    /**
     * Shared by signup and Facebook login, so assigning one job overwrites the reference to the
     * other.
     */
    private var signupJob: Job? by AutoCancelJobDelegate()

    init {
        // Property initializers run before this block, so every dependency above is resolved
        // before start is called.
        start()
    }

    override fun onStart() {
        // Preload plain game json
        coroutineScope.launch {
            val gamePackageManager = get<GamePackageManager>()
            // Packages are fetched one after another for the device's default locale; the returned
            // JSON is discarded, so only the calls' side effects matter.
            val createGamePackages = gamePackageManager.catalogue(Locale.getDefault())
            for (gamePackage in createGamePackages) {
                gamePackageManager.plainGameJson(gamePackage.id)
            }
        }
    }

    /**
     * Actions not listed here, such as GoogleLoginClicked, yield an empty flow and change nothing.
     * Most branches change state through updateState rather than by emitting.
     */
    override fun mapEventToState(event: Any): Flow<SignupSigninState> {
        return when (event) {
            is SignupSigninAction.SignupClicked -> signup(coroutineScope, event.username)
            is SignupSigninAction.FacebookLoginClicked -> facebookLogin(coroutineScope)
            is SignupSigninAction.AlreadyHaveAccountClicked -> flow {
                // Passes the username typed so far, which may be null if nothing was entered.
                navigation.navigate(ScreenName.SigninCredentials, currentState.username)
            }
            is SignupSigninAction.ShowSignupClicked -> flow {
                // Showing the form also clears isLoading, so a stale spinner does not carry over.
                updateState { state ->
                    state.copy(showSignup = true, isLoading = false)
                }
            }
            is SignupSigninAction.BackClicked -> flow {
                // Returns from the signup form to the initial choice and likewise clears
                // isLoading.
                updateState { state ->
                    state.copy(showSignup = false, isLoading = false)
                }
            }
            is SignupSigninAction.UsernameInput -> flow {
                // Trailing whitespace is trimmed only for validation; the raw input is still
                // stored, so "abc " is validated as "abc" but kept as typed.
                val username = event.value?.trimEnd()
                val validation = credentials.validateRegistrationUsername(username)
                // Typing implies focus, so a too-short name shows no error while typing, but an
                // invalid character is reported at once.
                val error = usernameError(validation, focused = true)

                updateState { state ->
                    state.copy(
                        username = event.value,
                        usernameError = error,
                        usernameValidation = validation
                    )
                }
            }
            is SignupSigninAction.UsernameFocusChanged -> flow {
                // Reuses the last stored validation; when focus is lost (false), a TooShort result
                // now produces its message.
                updateState { state ->
                    state.copy(
                        usernameError = usernameError(
                            currentState.usernameValidation,
                            event.value
                        )
                    )
                }
            }
            is SignupSigninAction.ShowPrivacyPolicy -> flow {
                get<EloScreens>().gotoPrivacyPolicy()
            }
            is SignupSigninAction.ForgotCredentials -> flow {
                get<EloScreens>().requestNewPassword()
            }
            else -> emptyFlow()
        }
    }

    private fun signup(
        scope: CoroutineScope,
        username: String
    ) = flow<SignupSigninState> {
        // Clears any old error and shows loading before the job starts, and drops a pending
        // Facebook flag.
        updateState { state ->
            state.copy(
                usernameError = null,
                isLoading = true,
                isLoggingInByFacebook = false
            )
        }
        // The flow finishes right after launching, so registration runs on in scope and reports
        // back through updateState.
        signupJob = scope.launch {
            try {
                // The generated password is saved with the returned userId only after registration
                // succeeds.
                val password = credentials.createDefaultPassword()
                val response = registrationManager.register(username, password)
                logger.debug { "response=$response" }
                settings.updateCredentials(response.userId, password)
                navigation.navigate(
                    screenName = ScreenName.Desktop,
                    action = NavigationAction.Clear
                )
            } catch (e: CancellationException) {
                throw e
            } catch (t: Throwable) {
                logger.error("unable to register", t)
                // The failure message is shown in the username error slot, and loading stops.
                updateState { state ->
                    state.copy(
                        isLoading = false,
                        usernameError = context.getString(com.obledex.app.feature.signup.R.string.signup_signin_registration_failed)
                    )
                }
            }
        }
    }

    private fun facebookLogin(scope: CoroutineScope) = flow<SignupSigninState> {
        // Ignores repeat taps while a Facebook login is already marked in progress.
        if (currentState.isLoggingInByFacebook) return@flow

        // The flag is set before the job launches, so the guard above blocks a second tap at once.
        emit(
            currentState.copy(
                isLoading = false,
                isLoggingInByFacebook = true
            )
        )
        signupJob = scope.launch {
            try {
                val loginData = facebookLogin.login()
                // Without login data, the flag is reset and the method returns without showing an
                // error.
                if (loginData == null) {
                    updateState { state ->
                        state.copy(isLoggingInByFacebook = false)
                    }
                    return@launch
                }
                logger.debug { "onFacebookLogin: $loginData" }
                signupFacebook(loginData)
                navigation.navigate(
                    screenName = ScreenName.Desktop,
                    action = NavigationAction.Clear
                )
            } catch (e: CancellationException) {
                throw e
            } catch (t: Throwable) {
                logger.error("unable to register", t)
                // Any failure from login or signupFacebook resets the flag and shows an error
                // dialog with the cause.
                updateState { state ->
                    state.copy(isLoggingInByFacebook = false)
                }
                dialogManager.showErrorDialog(
                    t,
                    context.getString(com.obledex.app.feature.signup.R.string.signup_signin_facebook_login_failed)
                )
            }
        }
    }

    private suspend fun signupFacebook(loginData: FacebookLoginData) {
        // Tries to log in with the Facebook token first. Any failure falls back to registering a
        // new Facebook user with the same token; if that also throws, the error propagates to
        // facebookLogin's handler.
        try {
            val sessionAcquired = sessionManager.loginByFacebook(loginData.token.token)
            logger.debug { "signupFacebook: logged in with FB: $sessionAcquired" }
            settings.sessionId = sessionAcquired.sessionId
            settings.updateFacebookCredentials(sessionAcquired.userId, loginData.token.token)
        } catch (t: Throwable) {
            val response = registrationManager.registerFacebookUser(
                loginData.firstName,
                loginData.imageUrl,
                loginData.token.token
            )
            logger.debug { "response=$response" }
            settings.updateFacebookCredentials(response.userId, loginData.token.token)
        }
    }

    private fun isSignupButtonEnabled(username: CharSequence?, usernameError: String?): Boolean {
        // A null username counts as length 0; for example, "ab" with no error gives false, and
        // "abc" gives true.
        return usernameError == null && (username?.length ?: 0) >= 3
    }

    private fun usernameError(
        validation: ValidationResult?,
        focused: Boolean
    ): String? = when (validation) {
        is ValidationResult.InvalidChar -> {
            validation.toErrorString(context)
        }
        is ValidationResult.TooShort -> {
            if (focused) null else context.getString(
                com.obledex.app.ui.foundation.R.string.text_input_validation_too_short,
                validation.minCount
            )
        }
        else -> null
    }
}

/**
 * A space is passed as a quoted string so the blank character is visible in the message; any other
 * character is passed as is.
 */
fun Credentials.ValidationResult.InvalidChar.toErrorString(context: Context): String = if (char == ' ') {
    context.getString(com.obledex.app.ui.foundation.R.string.text_input_validation_invalid_char, "\" \"")
} else {
    context.getString(com.obledex.app.ui.foundation.R.string.text_input_validation_invalid_char, char)
}
