/*
 * Sends a Ping command through the application's session manager, expecting a PongCommandData
 * reply, and reports the outcome in a snackbar.
 */
package com.obledex.app.application

import com.obledex.app.core.components.snackbar.SnackbarManager
import com.obledex.app.core.session.api.Command
import com.obledex.app.core.session.api.PingCommandData
import com.obledex.app.core.session.api.PongCommandData
import com.obledex.app.core.session.api.TypedEvent
import org.koin.core.component.get

internal suspend fun EloDeveloperSettings.pingSession() {
	runCatching {
		val sessionManager = application.sessionManager
		val event = sessionManager(
			Command(
				"Ping",
				data = PingCommandData(),
			), false, PongCommandData::class)
		// The reply's data is cast to PongCommandData. A failed cast, like any exception from the
		// send, ends in the runCatching failure branch.
		with(TypedEvent(event, event.data as PongCommandData)) {
			// A missing payload prints as payload=null.
			get<SnackbarManager>().show("Ping successfull (payload=${data.payload?.length})!")
		}
	}.onFailure {
		get<SnackbarManager>().show("Ping unsuccessfull!")
	}
}
