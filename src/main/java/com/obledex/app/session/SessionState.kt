/*
 * Immutable pair of a session id and its last open time, defaulting to null and 0.
 */
package com.obledex.app.session

data class SessionState(
  val sessionId: String? = null,
  val lastOpenSessionTime: Long = 0
)
