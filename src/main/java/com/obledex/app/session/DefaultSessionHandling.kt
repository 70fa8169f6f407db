/*
 * Turns session, network and lifecycle changes into SessionBloc events that log in, close or
 * report a failed session. On construction it launches one coroutine in the application scope.
 * That coroutine starts the observer over the three streams, then listens to settings events: a
 * credentials change starts a new observer, and a session id change is passed to the bloc.
 * invalidateSession clears the stored id and asks the bloc for a fresh login. The observer job is
 * kept in job and set to null on dispose.
 */
package com.obledex.app.session

import com.obledex.app.AuthenticationErrorHandling
import com.obledex.app.core.Settings
import com.obledex.app.core.android.lifecycle.ApplicationLifecycle
import com.obledex.app.core.android.lifecycle.EloLifecycle
import com.obledex.app.core.android.network.NetworkObserver
import com.obledex.app.core.android.network.NetworkState
import com.obledex.app.core.application.ApplicationScope
import com.obledex.app.core.logging.eloLogger
import com.obledex.app.core.session.api.SessionManager
import com.obledex.app.core.session.api.SessionState
import com.obledex.app.core.utils.AutoCancelJobDelegate
import com.obledex.app.core.utils.CompositeDisposable
import com.obledex.app.core.utils.Disposable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.combine

internal class DefaultSessionHandling internal constructor(
  private val sessionManager: SessionManager,
  private val settings: Settings,
  applicationScope: ApplicationScope,
  private val applicationLifecycle: ApplicationLifecycle,
  private val networkObserver: NetworkObserver,
  authenticationErrorHandling: AuthenticationErrorHandling,
) : SessionHandling, Disposable {

  private val logger by eloLogger()
  private val disposable = CompositeDisposable()
  private var job by AutoCancelJobDelegate()
  private val bloc = SessionBloc(sessionManager, settings, authenticationErrorHandling)

  init {
    applicationScope.launch {
      // The observer must start before collect, because collecting settings events suspends this
      // coroutine.
      job = observe()
      settings.events.collect {
        if (it is Settings.Event.CredentialsChanged) {
          logger.debug("onCredentialsChanged")
          // Restart observation; the previous job is cancelled by the delegate
          job = observe()
        } else if (it is Settings.Event.SessionIdChanged) {
          logger.debug { "onSessionIdChanged: ${it.sessionId}" }
          bloc.add(SessionEvent.SessionIdChanged(it.sessionId))
        }
      }
    }
  }

  override fun invalidateSession() {
    // The order matters: the stored id is cleared, then the bloc learns the id is null, and only
    // then gets the login request.
    settings.sessionId = null
    bloc.add(SessionEvent.SessionIdChanged(sessionId = null))
    bloc.add(SessionEvent.Login)
  }

  private fun CoroutineScope.observe() = launch {
    // combine emits once every source has produced a value, and again whenever any of them
    // changes, always with the latest value of each.
    combine(
      sessionManager.sessionState,
      networkObserver,
      applicationLifecycle,
      ::Triple
    ).collect { (sessionState, networkState, lifecycle) ->
      logger.debug { "onSessionState: $sessionState, networkState=$networkState, lifecycle=$lifecycle" }
      // Disconnected with network available and app resumed gives Login. Failure under the same
      // two conditions forwards the failure. Any other state under them adds nothing. If the
      // network is unavailable or the app is not resumed, CloseSession is sent on every emission.
      if (sessionState is SessionState.Disconnected
        && networkState is NetworkState.Available
      && lifecycle == EloLifecycle.State.Resumed) {
        bloc.add(SessionEvent.Login)
      } else if(lifecycle == EloLifecycle.State.Resumed && networkState is NetworkState.Available) {
        if(sessionState is SessionState.Failure) {
          bloc.add(SessionEvent.Failure(sessionState))
        }
      } else {
        bloc.add(SessionEvent.CloseSession)
      }
    }
  }

  override val isDisposed: Boolean
    get() = disposable.isDisposed

  /**
   * Clears job as well as disposing the composite.
   */
  override fun dispose() {
    disposable.dispose()
    job = null
  }

}
