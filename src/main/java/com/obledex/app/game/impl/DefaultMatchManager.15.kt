package com.obledex.app.game.impl

import com.obledex.app.core.application.ApplicationScope
import com.obledex.app.core.business.game.MatchContext
import com.obledex.app.core.business.game.MatchManager
import com.obledex.app.core.business.game.RemoteMatchApi
import com.obledex.app.core.business.game.model.Match
import com.obledex.app.core.business.game.model.MatchKey
import com.obledex.app.core.logging.Logger
import com.obledex.app.core.session.api.AckData
import com.obledex.app.core.session.api.Command
import com.obledex.app.core.session.api.Event
import com.obledex.app.core.session.api.TypedEvent
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlin.reflect.KClass

internal class DefaultMatchManager(
    private val remoteMatchApi: RemoteMatchApi,
    private val applicationScope: ApplicationScope,
    private val logger: Logger,
) : MatchManager {
    private val mutex = Mutex()
    private val matchContextMap = HashMap<MatchKey, DefaultMatchContext>()

    // Expected event type per pending command id.
    private val pendingCommands = ConcurrentHashMap<String, Class<*>>()
    private val matchMap = MatchMap()

         override suspend fun updatePlayer(
        matchId: String,
        round: Int,
        greetingAnimation: String,
    ) {
        val key = MatchKey(matchId, round)
        // An unknown match key returns quietly, so no command is queued for it.
        if (mutex.withLock { matchMap[key] } == null) return
        val command = Command(
            commandName = "UpdatePlayer",
            data = RemoteMatchApi.UpdatePlayerData(
                matchId = matchId,
                seat = round,
                greetingAnimation = greetingAnimation,
            ),
        )
        // The command runs after this function returns, so the caller never sees the ack or any
        // failure; a non-AckData reply fails the cast inside the launched coroutine.
        applicationScope.launch {
            val event = commandQueue.invoke(key, command, AckData::class)
            TypedEvent(event, event.data as AckData)
        }
    }

    override suspend fun getMatch(key: MatchKey): Match? = mutex.withLock { matchMap[key] }

    override suspend fun listMatchContexts(): List<MatchContext> =
        mutex.withLock { matchContextMap.values.toList() }

    override fun cancelCommands(key: MatchKey) {
        // Cancellation is launched, not awaited, so queued commands may still run after this
        // returns.
        applicationScope.launch { commandQueue.cancelAll(key) }
    }

    internal val commandQueue = MatchCommandQueue(
        scope = applicationScope,
        remoteMatchApi = remoteMatchApi,
        logger = logger,
    )

    private suspend fun invokeCommand(
        matchKey: MatchKey,
        command: Command,
        vararg clazzes: KClass<*>,
    ): Event {
        logger.debug {
            "invokeCommand<${clazzes.joinToString { it.simpleName ?: "<null>" }}}>: commandId=${command.commandId}"
        }
        pendingCommands[command.commandId] = Event::class.java
        return withContext(Dispatchers.IO) {
            commandQueue.invoke(matchKey, command, *clazzes)
        }
    }

    private suspend inline fun <reified T, R> invokeCommand(
        matchKey: MatchKey,
        command: Command,
        persist: Boolean = false,
        noinline block: T.() -> R?,
    ): R? {
        logger.debug { "invokeCommand<${T::class.simpleName}>: commandId=${command.commandId}" }
        // The expected event type is recorded before the command is sent.
        pendingCommands[command.commandId] = T::class.java
        return withContext(Dispatchers.IO) {
            val event = commandQueue.invoke(matchKey, command, T::class)
            // A reply whose data is not T throws ClassCastException here; block then runs on the
            // caller's dispatcher, after leaving IO.
            TypedEvent(event, event.data as T)
        }.data.block()
    }

    // Runs the block only for a known context that has not been disposed.
    internal suspend fun invokeInMatchContext(
        key: MatchKey,
        block: suspend (DefaultMatchContext) -> Unit,
    ) {
        // Unknown or disposed contexts skip the block without any signal.
        matchContextMap[key]
            ?.takeUnless { it.isDisposed }
            ?.let { context -> block(context) }
    }

}
