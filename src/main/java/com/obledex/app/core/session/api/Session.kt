/*
 * Declares one open session: its id, its observable state, a command queue and a suspending
 * disconnect.
 */
package com.obledex.app.core.session.api

import kotlinx.coroutines.flow.StateFlow

interface Session {
  val sessionId: String
  val state: StateFlow<SessionState>

  fun addToQueue(command: Command)
  fun removeFromQueue(commandId: String)
  suspend fun disconnect()
}
