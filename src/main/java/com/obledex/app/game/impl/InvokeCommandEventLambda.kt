/*
 * Sends one command for one match through the manager's command queue and wraps the reply event in
 * a TypedEvent.
 */
package com.obledex.app.game.impl

import com.obledex.app.core.business.game.model.MatchKey
import com.obledex.app.core.session.api.Command
import com.obledex.app.core.session.api.TypedEvent

internal class InvokeCommandEventLambda(
    private val manager: DefaultMatchManager,
    private val matchKey: MatchKey,
    private val command: Command
) {

    /**
     * Any::class is passed as the expected class, and the reply's data is stored as Any? with no
     * cast. Anything thrown by the queue is not caught here.
     */
    suspend operator fun invoke(): TypedEvent<Any?> =
        manager
            .commandQueue
            .invoke(
                matchKey,
                command,
                Any::class
            )
            .let { event ->
                TypedEvent(
                    event = event,
                    data = event.data
                )
            }

}
