/*
 * Drives the signup/sign-in screen: reduce maps each SignupSigninAction to a new SignupSigninState
 * or null, while registration, Facebook login and navigation run as coroutines on coroutineScope
 * that report back through updateState. On creation it preloads the game package catalogue and
 * tries an automatic login with stored credentials, clearing isTryingAutoSignIn when that fails or
 * finds nothing. Signup and Facebook login share signupJob and mark the state busy at once. On
 * failure they either redirect suspended users or reset the busy flags and report the error.
 * Successful logins and registrations go to the desktop screen and clear the navigation stack.
 */
package com.obledex.app.feature.signup.ui.signupsignin.bloc

import android.content.Context
import com.obledex.app.core.Settings
import com.obledex.app.core.business.gamepackage.domain.repository.GamePackageRepository
import com.obledex.app.core.components.dialog.DialogManager
import com.obledex.app.core.components.dialog.showErrorDialog
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationAction
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.components.screen.ScreenViewModel
import com.obledex.app.core.components.screenswitcher.viewmodel.EloScreens
import com.obledex.app.core.domain.managers.CredentialsManager
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Logger
import com.obledex.app.core.session.Credentials
import com.obledex.app.core.session.api.AuthenticationException
import com.obledex.app.core.session.api.RegistrationManager
import com.obledex.app.core.session.api.SessionManager
import com.obledex.app.core.session.api.UserIsSuspendedException
import com.obledex.app.core.statereducer.AbstractStateReducerFlowViewModel
import com.obledex.app.core.utils.AutoCancelJobDelegate
import com.obledex.app.feature.signup.R
import com.obledex.app.feature.signup.domain.model.FacebookLoginData
import com.obledex.app.feature.signup.domain.usecase.FacebookLogin
import com.obledex.app.feature.signup.domain.usecase.LoginUseCase
import java.util.Locale
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class SignupSigninViewModel(
    private val context: Context,
    private val registrationManager: RegistrationManager,
    private val sessionManager: SessionManager,
    private val dialogManager: DialogManager,
    private val settings: Settings,
    private val navigation: EloNavigation,
    private val facebookLogin: FacebookLogin,
    private val gamePackageRepository: GamePackageRepository,
    private val eloScreens: EloScreens,
    private val credentialsManager: CredentialsManager,
    private val login: LoginUseCase,
) : AbstractStateReducerFlowViewModel<SignupSigninState, SignupSigninAction>(
    SignupSigninState(
        isTryingAutoSignIn = true,
    )
), ScreenViewModel {

    private val logger: Logger = EloLogger()
    private val credentials = Credentials(context)
    /**
     * Shared by signup and facebookLogin, so both flows keep their running coroutine in this one
     * slot and each new launch replaces the stored reference.
     */
    private var signupJob: Job? by AutoCancelJobDelegate()

    override fun saveState(): Any? {
        // Explicitly picks ScreenViewModel's implementation through the qualified super call.
        return super<ScreenViewModel>.saveState()
    }

    init {
        // Fire-and-forget preload; the catalogue result is discarded and runs concurrently with
        // the auto sign-in below.
        coroutineScope.launch {
            gamePackageRepository.catalogue(Locale.getDefault())
        }

        // Try to sign in automatically with stored credentials
        coroutineScope.launch {
            // Every failure, including an unknown stored nickname, only clears the auto sign-in
            // flag so the normal form shows; the one exception is a suspension code, which also
            // redirects.
            try {
                val creds = credentialsManager.getCredentials()
                if (creds == null) {
                    updateState { it.copy(isTryingAutoSignIn = false) }
                    return@launch
                }
                logger.info { "credentials=${creds.nickname}" }

                // On success the flag is never cleared here, because the screen is left for the
                // desktop with the back stack cleared.
                login.loginByNickname(creds.nickname, creds.password)
                navigation.navigate(
                    screenName = ScreenName.Desktop,
                    action = NavigationAction.Clear,
                )
            } catch (e: Throwable) {
                updateState { it.copy(isTryingAutoSignIn = false) }
                // Suspension is detected here by the exception's code string, unlike signup and
                // Facebook login, which check for UserIsSuspendedException.
                if (e is AuthenticationException && e.code == "UserIsSuspended") {
                    navigation.navigate(
                        screenName = ScreenName.ActorSuspended,
                    )
                }
            }
        }
    }

    /**
     * Side-effect-only actions navigate and return null instead of a copied state; any action
     * without a branch here also returns null.
     */
    override fun reduce(state: SignupSigninState, event: SignupSigninAction): SignupSigninState? {
        return when (event) {
            is SignupSigninAction.SignupClicked -> signup(event.username, state)
            is SignupSigninAction.FacebookLoginClicked -> facebookLogin(state)
            is SignupSigninAction.AlreadyHaveAccountClicked -> {
                // Hands the current, possibly null, username text to the credentials screen as its
                // argument.
                navigation.navigate(screenName = ScreenName.SigninCredentials, args = state.username)
                null
            }

            is SignupSigninAction.ShowSignupClicked -> state.copy(
                showSignup = true,
                isLoading = false,
            )

            is SignupSigninAction.BackClicked -> state.copy(
                showSignup = false,
                isLoading = false,
            )

            is SignupSigninAction.UsernameInput -> {
                // Validation sees the text with trailing whitespace trimmed while state keeps the
                // raw text, so "abc " is validated as "abc". focused = true hides TooShort
                // messages while typing but still shows InvalidChar ones.
                val validation = credentials.validateRegistrationUsername((event.value)?.trimEnd())
                state.copy(
                    username = event.value,
                    usernameError = usernameError(validation = validation, focused = true),
                    usernameValidation = validation,
                    registrationError = null,
                )
            }

            is SignupSigninAction.UsernameFocusChanged -> state.copy(
                usernameError = usernameError(validation = state.usernameValidation, focused = event.value),
                registrationError = null
            )

            is SignupSigninAction.ShowPrivacyPolicy -> {
                // Navigates to the privacy policy and leaves the state as it is.
                eloScreens.gotoPrivacyPolicy()
                null
            }

            is SignupSigninAction.ForgotCredentials -> {
                navigation.navigate(screenName = ScreenName.ResetPassword)
                null
            }

            else -> null
        }
    }

    /**
     * Starts registration in the background and returns the busy state immediately; the coroutine
     * later clears isLoading only on a non-suspension failure.
     */
    private fun signup(username: String, state: SignupSigninState): SignupSigninState {
        signupJob = coroutineScope.launch {
            try {
                // A generated password is used, so the user only picks a nickname; it is stored in
                // settings and the credentials manager for later auto sign-in.
                val password = credentials.createDefaultPassword()
                val response = registrationManager.register(
                    nickname = username,
                    password = password,
                )
                logger.debug { "response=$response" }
                settings.updateCredentials(
                    userId = response.userId,
                    password = password
                )
                // A failure to persist credentials is swallowed so it cannot turn a successful
                // registration into an error; auto sign-in then simply finds nothing.
                runCatching {
                    credentialsManager.saveCredentials(
                        nickname = response.nickname,
                        password = password
                    )
                }
                navigation.navigate(
                    screenName = ScreenName.Desktop,
                    action = NavigationAction.Clear,
                )
            } catch (e: Throwable) {
                // Cancellation is rethrown so a cancelled job ends as cancelled instead of showing
                // the registration error.
                if (e is CancellationException) throw e
                logger.error("unable to register", *arrayOf<Any>(e))
                if (checkUserIsSuspended(e)) return@launch

                // The registration failure is shown as the username field error, which also keeps
                // signupButtonEnabled false until the user edits the name.
                updateState {
                    it.copy(
                        usernameError = context.getString(R.string.signup_signin_registration_failed),
                        isLoading = false,
                    )
                }
            }
        }

        return state.copy(
            isLoading = true,
            usernameError = null,
            isLoggingInByFacebook = false,
        )
    }

    private fun facebookLogin(state: SignupSigninState): SignupSigninState? {
        // Ignores repeated taps while a Facebook login is already in flight.
        if (state.isLoggingInByFacebook) return null

        signupJob = coroutineScope.launch {
            try {
                val data = facebookLogin.login()
                // A null result from the Facebook login ends the attempt quietly, with no error
                // dialog, just clearing the in-flight flag.
                if (data == null) {
                    updateState {
                        it.copy(isLoggingInByFacebook = false)
                    }
                    return@launch
                }
                logger.debug { "onFacebookLogin: $data" }
                signupFacebook(data)

                navigation.navigate(
                    screenName = ScreenName.Desktop,
                    action = NavigationAction.Clear,
                )
            } catch (e: Throwable) {
                // Cancellation is rethrown for the same reason as in signup; other errors,
                // including registration failures from signupFacebook, land here.
                if (e is CancellationException) throw e
                logger.error("unable to register", e)
                if (checkUserIsSuspended(e)) return@launch

                updateState { it.copy(isLoggingInByFacebook = false) }
                dialogManager.showErrorDialog(
                    error = e,
                    title = context.getString(R.string.signup_signin_facebook_login_failed)
                )
            }
        }

        // isLoading is cleared so the username signup button state and the Facebook progress flag
        // do not overlap.
        return state.copy(
            isLoading = false,
            isLoggingInByFacebook = true,
        )
    }

    // Logs in with the Facebook token; registers a new user when that login fails
    private suspend fun signupFacebook(data: FacebookLoginData) {
        try {
            // Any login failure other than suspension falls through to registration below, so a
            // token without an account creates one.
            val userPassword = sessionManager.loginByFacebook(token = data.token.token)
            logger.debug { "signupFacebook: logged in with FB: $userPassword" }
            settings.sessionId = userPassword.sessionId
            settings.updateFacebookCredentials(
                userId = userPassword.userId,
                token = data.token.token,
            )
            return
        } catch (e: Throwable) {
            // Suspension is rethrown so facebookLogin can redirect instead of registering the
            // suspended user anew.
            if (e is UserIsSuspendedException) throw e
        }

        // Failures of this registration propagate to facebookLogin, which shows the error dialog.
        val response = registrationManager.registerFacebookUser(
            name = data.firstName,
            avatarURL = data.imageUrl,
            token = data.token.token,
        )
        logger.debug { "response=$response" }
        settings.updateFacebookCredentials(
            userId = response.userId,
            token = data.token.token,
        )
    }

    /**
     * Returns true only after redirecting a suspended user; callers then return without resetting
     * their loading flags.
     */
    private fun checkUserIsSuspended(error: Throwable): Boolean {
        if (error !is UserIsSuspendedException) return false

        logger.info("User is suspended -> redirecting to ActorSuspended")
        eloScreens.gotoActorSuspended(error)
        return true
    }

    private fun isSignupButtonEnabled(username: CharSequence?, usernameError: String?): Boolean {
        return usernameError == null && (username?.length ?: 0) >= 3
    }

    /**
     * InvalidChar always yields a message; TooShort yields one with its minCount only once the
     * field has lost focus; Ok, null and any other result give no error.
     */
    private fun usernameError(validation: Credentials.ValidationResult?, focused: Boolean): String? {
        return when (validation) {
            is Credentials.ValidationResult.InvalidChar -> validation.toErrorString(context)
            is Credentials.ValidationResult.TooShort -> {
                if (!focused) context.getString(
                    com.obledex.app.ui.foundation.R.string.text_input_validation_too_short,
                    validation.minCount
                )
                else null
            }

            else -> null
        }
    }

    /**
     * Back presses always go through reduce as BackClicked, which hides the signup form and stops
     * loading; returning true marks the press as consumed.
     */
    override fun handleBack(): Boolean {
        handleEvent(SignupSigninAction.BackClicked)
        return true
    }
}

/**
 * A space is shown as a quoted space because a bare blank would be invisible in the message; any
 * other character is inserted as is.
 */
fun Credentials.ValidationResult.InvalidChar.toErrorString(context: Context) = if (char == ' ') {
    context.getString(com.obledex.app.ui.foundation.R.string.text_input_validation_invalid_char, "\" \"")
} else {
    context.getString(com.obledex.app.ui.foundation.R.string.text_input_validation_invalid_char, char)
}
