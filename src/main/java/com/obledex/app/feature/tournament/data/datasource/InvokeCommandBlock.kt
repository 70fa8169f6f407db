/*
 * Calling it sends the stored command, with its persist flag, through the source's session manager
 * and returns the event paired with that event's own data.
 */
package com.obledex.app.feature.tournament.data.datasource

import com.obledex.app.core.session.api.Command
import com.obledex.app.core.session.api.TypedEvent

class InvokeCommandBlock(
    private val source: RemoteTournamentDataSource,
    private val command: Command,
    private val persist: Boolean
) {
    suspend operator fun invoke(): TypedEvent<Any?> {
        val event = source.sessionManager.invoke(command, persist, Any::class)
        return TypedEvent(event, event.data)
    }
}
