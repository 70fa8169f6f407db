/*
 * Closed set of session states: connecting, connected with a timestamp, disconnected, or failed
 * with a throwable.
 */
package com.obledex.app.core.session.api

import com.obledex.app.core.session.impl.StaleConnectionException

sealed class SessionState {

	data class Connected(val session: Session, val timestamp: Long): SessionState() {
		val sessionId = session.sessionId
	}

	data object Disconnected: SessionState()

	data object Connecting: SessionState()

	data class Failure(val throwable: Throwable): SessionState() {
		/**
		 * True only for a StaleConnectionException failure.
		 */
		val isSessionInvalidated = throwable is StaleConnectionException
	}


}
