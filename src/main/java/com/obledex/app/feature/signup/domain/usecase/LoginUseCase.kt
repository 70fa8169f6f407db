/*
 * Logs a user in through SessionManager, by user id or by nickname, and stores the resulting
 * session in Settings. Nickname logins may retry once with a ".1" suffix. After a successful
 * login, the session id and the attempted password are saved, keyed by the user id the server
 * returned.
 */
package com.obledex.app.feature.signup.domain.usecase

import com.obledex.app.core.Settings
import com.obledex.app.core.session.api.LoginResponse
import com.obledex.app.core.session.api.SessionManager

import java.util.concurrent.CancellationException

class LoginUseCase(
    private val sessionManager: SessionManager,
    private val settings: Settings,
) {

    suspend fun loginByUserId(userId: String, password: String) {
        sessionManager.loginByUserId(userId, password).let { onLoginResponse(it, password) }
    }

    /**
     * Callers get the ".1" retry unless they pass false.
     */
    suspend fun loginByNickname(nickname: String, password: String, tryAlternativeNickname: Boolean = true) {
        login(nickname, password, tryAlternativeNickname).let { onLoginResponse(it, password) }
    }

    private fun onLoginResponse(response: LoginResponse, passwordAttempt: String) {
        settings.sessionId = response.sessionId
        // For a nickname login the stored user id comes from the response, not from the nickname
        // typed.
        settings.updateCredentials(response.userId, passwordAttempt)
    }

    // On failure, retries once with the ".1" variant of the nickname; if that also fails, the original error is thrown.
    private suspend fun login(nickname: String, password: String, loginAlternativeNickname: Boolean): LoginResponse {
        return runCatching {
            sessionManager.loginByNickname(nickname, password)
        }.getOrElse {
            // Cancellation is never swallowed, and a nickname already ending in ".1" is not
            // retried, so "bob.1" fails directly instead of trying "bob.1.1".
            if (it is CancellationException || nickname.endsWith(".1") || !loginAlternativeNickname) {
                throw it
            }
            kotlin.runCatching { sessionManager.loginByNickname("$nickname.1", password) }
                .getOrElse { retryError -> throw if (retryError is CancellationException) retryError else it }
        }
    }
}
