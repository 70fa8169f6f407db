/*
 * Lists the events fed into SessionBloc. Because the class is sealed, a when over it can cover
 * every case.
 */
package com.obledex.app.session

import com.obledex.app.core.session.api.SessionState

internal sealed class SessionEvent {
  object Login: SessionEvent()
  object CloseSession: SessionEvent()
  object CredentialsChanged: SessionEvent()
  /**
   * A null sessionId is what invalidateSession sends once it has cleared the id.
   */
  data class SessionIdChanged(
    val sessionId: String?
  ): SessionEvent()

  data class Failure(
    val failure: SessionState.Failure
  ): SessionEvent()

  data class OpenSession(
    val sessionId: String
  ) : SessionEvent()
}
