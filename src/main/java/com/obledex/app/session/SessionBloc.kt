/*
 * Tracks the current session id as bloc state and turns session events into login, open, close and
 * failure handling. mapEventToState maps each event to a flow that may emit a copied state, while
 * network calls run in coroutines launched on coroutineScope and assigned to the shared job
 * property. Settings is shared state: login reads the stored credentials from it, opening a
 * session saves the id there and a failure clears it. A successful login adds an OpenSession
 * event, so login always leads into the open path.
 */
package com.obledex.app.session

import androidx.core.math.MathUtils
import com.obledex.app.AuthenticationErrorHandling
import com.obledex.app.core.Settings
import com.obledex.app.core.bloc.AnyBloc
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.session.api.AuthenticationException
import com.obledex.app.core.session.api.RegistrationType
import com.obledex.app.core.session.api.SessionManager
import com.obledex.app.core.utils.AutoCancelJobDelegate
import com.obledex.app.core.utils.EloClock
import java.net.ProtocolException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch

/**
 * The initial state takes the session id saved in settings, so a previously opened session
 * survives a restart of the bloc.
 */
class SessionBloc(
    private val sessionManager: SessionManager,
    private val settings: Settings,
    private val authenticationErrorHandling: AuthenticationErrorHandling
) : AnyBloc<SessionState>(initialState = SessionState(settings.sessionId)) {

    private val logger = EloLogger()
    private var job by AutoCancelJobDelegate()

    init {
        start()
    }

    private suspend fun login(userId: String, password: String): String {
        // For Facebook registration the stored password is passed to loginByFacebook and userId is
        // not used.
        return if (settings.authenticationType == RegistrationType.Facebook) sessionManager.loginByFacebook(password).sessionId else sessionManager.loginByUserId(userId, password).sessionId
    }

    override fun mapEventToState(event: Any): Flow<SessionState> = when (event) {
        is SessionEvent.SessionIdChanged -> flow {
            // A repeated id emits nothing, so listeners see no duplicate state.
            if (currentState.sessionId == event.sessionId) return@flow

            logger.debug { "onSessionIdChanged: ${currentState.sessionId} -> ${event.sessionId}" }

            emit(
                currentState.copy(sessionId = event.sessionId)
            )
        }
        is SessionEvent.Login -> flow {
            // Missing credentials end the login silently, with no state change and no error
            // handler call.
            val userId = settings.userId ?: return@flow
            val password = settings.password ?: return@flow

            val sessionId = currentState.sessionId
            logger.info { "login - currentSessionId=$sessionId" }
            job = coroutineScope.launch {
                // Makes up to five attempts, waiting iteration * 500 ms first: 0, 500, 1000, 1500
                // and 2000 ms.
                repeat(5) { iteration ->
                    delay(iteration * 500L)

                    try {
                        // An existing session id is reused without a network call, so only a
                        // throwing login is retried.
                        val newSessionId = sessionId ?: login(userId, password)
                        logger.info { "login - sessionId=$newSessionId" }
                        add(SessionEvent.OpenSession(newSessionId))
                        return@launch
                    } catch (e: Throwable) {
                        // An authentication error stops the retries. Cancellation is rethrown so
                        // it is not counted as a failed attempt, and any other error leads to the
                        // next attempt.
                        when (e) {
                            is AuthenticationException -> {
                                authenticationErrorHandling.handleError(e)
                                return@launch
                            }
                            is CancellationException -> throw e
                            else -> logger.debug(e) { "unable to login" }
                        }
                    }
                }

                // Reached only after all five attempts failed with errors other than
                // authentication errors.
                authenticationErrorHandling.handleUnknownError()
            }
        }
        is SessionEvent.OpenSession -> flow {
            val timeSinceLast = currentState.lastOpenSessionTime
            // Spaces opens at least one second apart. If the last open was 300 ms ago, the delay
            // is 700 ms. If it was 2000 ms ago, -1000 clamps to -1, and delay returns at once.
            val delay = MathUtils.clamp(1000 - (EloClock.currentTimeMillis() - timeSinceLast), -1L, 1000L)
            logger.info { "opening session ${event.sessionId}; delay=$delay msecs" }

            // The timestamp is stored before opening, so the next OpenSession measures its wait
            // from this moment.
            emit(
                currentState.copy(sessionId = event.sessionId, lastOpenSessionTime = EloClock.currentTimeMillis())
            )
            settings.sessionId = event.sessionId

            job = coroutineScope.launch {
                try {
                    delay(delay)
                    sessionManager.openSession(event.sessionId)
                } catch (e: Throwable) {
                    when (e) {
                        is CancellationException -> Unit
                        is ProtocolException -> if (e.message?.contains("401 Unauthorized") == true) {
                            logger.info { "unable to open session: ${e.message}" }
                        } else {
                            logger.info(e) { "unable to open session" }
                        }
                        else -> logger.info(e) { "unable to open session" }
                    }
                }
            }
        }
        is SessionEvent.CloseSession -> flow {
            logger.debug { "closing session" }

            job = coroutineScope.launch {
                try {
                    sessionManager.closeSession()
                } catch (e: Throwable) {
                    when (e) {
                        is CancellationException -> Unit
                        else -> logger.error(e) { "unable to close session" }
                    }
                }
            }
        }
        is SessionEvent.Failure -> flow {
            logger.info { "onFailure: ${event.failure.throwable.message}" }

            // Stamping the time on failure also delays an open that follows soon after a failure.
            emit(
                currentState.copy(sessionId = null, lastOpenSessionTime = EloClock.currentTimeMillis())
            )
            settings.sessionId = null
        }
        else -> emptyFlow()
    }
}
