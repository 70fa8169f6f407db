/*
 * Base for data sources that read a SessionManager's event stream and send it commands. events()
 * relays the manager's events that pass a filter, holds back each event whose command reference is
 * still registered in pendingCommands, and runs the subclass hook onSessionChanged on session
 * changes. invokeCommand registers the command id before invoking, then returns the result event's
 * data cast to T.
 */
package com.obledex.app.core.session.datasource

import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.LogLevel
import com.obledex.app.core.logging.Logger
import com.obledex.app.core.session.api.Command
import com.obledex.app.core.session.api.Event
import com.obledex.app.core.session.api.SessionManager
import com.obledex.app.core.session.api.TypedEvent
import com.obledex.app.core.session.api.onSessionChanged
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

abstract class AbstractSessionDataSource(
    val sessionManager: SessionManager
) {
    protected val logger: Logger by lazy {
        EloLogger(LogLevel.Info)
    }

    // Command ids whose result event is consumed by invokeCommand instead of the events() flow.
    protected val pendingCommands = ConcurrentHashMap<String, Class<*>>()

    protected abstract suspend fun onSessionChanged()

    protected fun events(filter: (suspend (Event) -> Boolean) = { true }): Flow<Event> = channelFlow {
        sessionManager.events
            .filter { filter(it) }
            .onEach { event ->
                logger.debug { "onEvent: ${event.name} (pendingCommands=${pendingCommands.size})" }
                val commandId = event.commandReference
                // The remove both tests and consumes the registration, so only the first event
                // carrying a registered id is dropped and any later one with that id is relayed.
                if (commandId == null || pendingCommands.remove(commandId) == null) {
                    trySend(event)
                }
            }
            .launchIn(this)

        // Subscribe to session changes.
        sessionManager.onSessionChanged(this) { onSessionChanged() }

        // Suspends until the collector cancels the flow, and then only logs.
        awaitClose {
            logger.debug { "events(): awaitClose called" }
        }
    }

    protected suspend inline fun <reified T : Any> invokeCommand(
        command: Command,
        persist: Boolean = false
    ): T {
        try {
            logger.debug { "invokeCommand<${T::class.java.simpleName}>: commandId=${command::class.java.simpleName}[${command.commandId}]" }
            // Registered before the call so that a result event reaching events() is held back
            // from the flow.
            pendingCommands[command.commandId] = T::class.java
            return withContext(Dispatchers.IO) {
                val event = sessionManager.invoke(command, persist, T::class)
                TypedEvent(event, event.data as T).data
            }
        } catch (e: Throwable) {
            // Clears the registration when the call throws, so a later event with this id is still
            // relayed.
            pendingCommands.remove(command.commandId)
            throw e
        }
    }
}
