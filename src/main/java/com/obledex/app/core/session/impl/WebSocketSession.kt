/*
 * Keeps one compressed WebSocket connection for a session and moves commands out and events in
 * over it. The constructor blocks until the socket opens, then a coroutine resends any persisted
 * commands and reads text frames until the channel closes. Each frame is inflated unless it is
 * already plain JSON, decoded into an Event, matched against pending commands to log the
 * round-trip time, and emitted into the shared events flow. addToQueue serializes a command,
 * registers it with a timeout handler and sends it on the scope. close runs only once and tears
 * down the socket, the receive job, the inflater and the command map.
 */
package com.obledex.app.core.session.impl

import android.util.Base64
import com.obledex.app.core.application.EloBuildConfig
import com.obledex.app.core.application.EloUrls
import com.obledex.app.core.json.JsonUtils
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.LogLevel
import com.obledex.app.core.logging.Marker
import com.obledex.app.core.session.api.Command
import com.obledex.app.core.session.api.Event
import com.obledex.app.core.session.api.SerializeNulls
import com.obledex.app.core.session.api.Session
import com.obledex.app.core.session.api.SessionState
import com.obledex.app.core.session.api.events.ErrorData
import com.obledex.app.core.utils.EloClock
import com.obledex.app.core.utils.abbreviate
import io.ktor.client.HttpClient
import io.ktor.client.plugins.websocket.DefaultClientWebSocketSession
import io.ktor.client.plugins.websocket.webSocketSession
import io.ktor.http.HttpMethod
import io.ktor.http.takeFrom
import io.ktor.websocket.Frame
import io.ktor.websocket.close
import io.ktor.websocket.closeExceptionally
import io.ktor.websocket.readText
import io.ktor.websocket.send
import java.io.ByteArrayOutputStream
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeoutException
import java.util.concurrent.atomic.AtomicBoolean
import java.util.zip.Inflater
import kotlin.reflect.typeOf
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.DurationUnit
import kotlin.time.measureTimedValue
import kotlin.time.toDuration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.ClosedReceiveChannelException
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

@Suppress("FunctionName")
internal class WebSocketSession(
    override val sessionId: String,
    urls: EloUrls,
    persistedCommands: List<Command> = emptyList(),
    private val jsonUtils: JsonUtils,

    private val _events: MutableSharedFlow<Event>,
    private val coroutineScope: CoroutineScope,
    private val buildConfig: EloBuildConfig,
    httpClient: HttpClient,
    sessionCount: Int,
) : Session {
    /**
     * Starts at Connecting. The receive coroutine sets Connected, errors set Failure, and close
     * always finishes at Disconnected.
     */
    override val state = MutableStateFlow<SessionState>(SessionState.Connecting)

    /**
     * Holds the commands that are waiting for a reply, keyed by commandId. addToQueue treats a
     * false result from put as a command that was already sent, and onMessage uses the value
     * returned by remove as the send time.
     */
    private val commandMap = CommandMap(coroutineScope)

    internal val logger = EloLogger(LogLevel.Verbose)
    internal val connectionMarker = Marker("$sessionId:$sessionCount")

    /**
     * compareAndSet lets only the first caller of close through, so a second call, such as the one
     * at the end of the receive coroutine, does nothing.
     */
    private val active = AtomicBoolean(true)

    internal val webSocketSession: io.ktor.websocket.WebSocketSession
    private val receiveJob: Job
    /**
     * The inflater and the buffer are reused for every message. They are touched only from
     * onMessage on the receive coroutine, and the inflater is ended in close after that job has
     * been joined.
     */
    private val inflater = Inflater()
    private val buffer = ByteArray(4096)

    init {
        logger.info(marker = connectionMarker) { "init" }

        // runBlocking holds the constructing thread until the handshake finishes. If the
        // connection fails, the constructor throws and no receive job is launched.
        webSocketSession = runBlocking {
            // Compress=true matches the Base64 and deflate handling in inflateIfNeeded.
            val url = "${urls.webSocketUrl}?SessionId=$sessionId&Compress=true"
            logger.info(marker = connectionMarker) { "connecting to $url" }
            httpClient.webSocketSession {
                method = HttpMethod.Get
                this.url.takeFrom(url)
            }
        }

        receiveJob = coroutineScope.launch {
            logger.info(marker = connectionMarker) { "launched websocket session" }
            state.value = SessionState.Connected(this@WebSocketSession, EloClock.currentTimeMillis())
            try {
                persistedCommands.forEach { command ->
                    val commandJson = jsonUtils.serialize(command, typeOf<Command>(), getSerializeNulls(command))
                    logger.info(marker = connectionMarker) { "addToQueue(persisted): $commandJson" }
                    // Unlike addToQueue, the handler for a persisted command resends the same JSON
                    // instead of timing out and closing the session.
                    commandMap.put(command.commandId) {
                        coroutineScope.launch {
                            webSocketSession.send(commandJson)
                        }
                    }
                    webSocketSession.send(commandJson)
                }

                var isClosedForReceive = false
                while (!isClosedForReceive) {
                    // receiveCatching returns a closed result instead of throwing. The cast
                    // expects the client session type that ktor returns.
                    val flowResult = (webSocketSession as DefaultClientWebSocketSession).incoming.receiveCatching()
                    if (flowResult.isClosed) {
                        isClosedForReceive = true
                    }
                    // A closed result or a non-text frame, such as a binary or ping frame, yields
                    // null and is skipped. The flag set just above ends the loop after a close.
                    val text = (flowResult.getOrNull() as? Frame.Text)?.readText() ?: continue
                    onMessage(text)
                }
                logger.info(marker = connectionMarker) { "websocket is closed for receive" }
            } catch (t: Throwable) {
                // A closed channel and a cancellation count as normal endings. Any other error
                // becomes Failure, including the StaleConnection and ConnectionInvalidated
                // exceptions thrown from onMessage.
                when (t) {
                    is ClosedReceiveChannelException,
                    is CancellationException,
                    -> Unit
                    else -> {
                        logger.error(t, connectionMarker) { "unable to initialize/run websocket" }
                        state.value = SessionState.Failure(t)
                    }
                }
            }
            // Runs however the loop ended. If close has already run, the active flag makes this
            // call do nothing.
            close()
        }
    }

    private fun inflateIfNeeded(string: String): String {
        // Text that starts with { and ends with } is taken as plain JSON. Anything else is treated
        // as Base64 of a deflate stream.
        if (string.startsWith("{") && string.endsWith("}")) {
            return string
        } else {
            val t = measureTimedValue {
                val compressedData = Base64.decode(string, Base64.NO_WRAP or Base64.NO_PADDING)
                // reset clears the state left from the previous message before the new input is
                // given.
                inflater.reset()
                inflater.setInput(compressedData)

                // The first capacity guess is ten times the encoded length, so a 400-character
                // frame starts with 4000 bytes, and the stream grows if it needs more.
                ByteArrayOutputStream(string.length * 10).use { outputStream ->
                    do {
                        // Copies output in chunks of up to 4096 bytes until inflate returns 0. A
                        // truncated stream therefore ends with partial text instead of an error.
                        val bytesWritten = inflater.inflate(buffer, 0, buffer.size)
                        outputStream.write(buffer, 0, bytesWritten)
                    } while (bytesWritten != 0)
                    outputStream.toString("UTF-8")
                }
            }
            if (t.duration > 500.toDuration(DurationUnit.MICROSECONDS)) {
                logger.warn(marker = connectionMarker) { "inflation took ${t.duration}; ${string.length} -> ${t.value.length} chars" }
            }
            return t.value
        }
    }

    /**
     * If the event can't be decoded, the JSON is parsed again as a GenericEvent and turned into an
     * InvalidEvent Error event that keeps its commandReference. This lets the pending command
     * still be removed. If that second parse also fails, the exception goes up to the receive
     * loop.
     */
    private fun deserializeEvent(originalString: String, json: String): Event {
        return runCatching {
            jsonUtils.deserialize<Event>(json, typeOf<Event>())
        }.getOrElse { t ->
            logger.error(t, connectionMarker) { "unable to deserialize event ${if (json.isBlank()) originalString.abbreviate(1024) else json.abbreviate(1024)}" }
            val genericEvent = jsonUtils.deserialize<GenericEvent>(json, typeOf<GenericEvent>())
            Event(
                "Error",
                "1",
                genericEvent.commandReference,
                genericEvent.correlationId,
                ErrorData(
                    "InvalidEvent",
                    "InvalidEvent",
                    "unable to deserialize event: ${genericEvent.name}[${genericEvent.commandReference},${genericEvent.correlationId}]",
                )
            )
        }
    }

    private fun onMessage(text: String) {
        // The timestamp is taken before inflating, so the logged latency includes the time spent
        // decoding.
        val receivedTimestamp = EloClock.currentTimeMillis()
        val unzipResult = runCatching { inflateIfNeeded(text) }
        unzipResult.onFailure { t ->
            logger.error(t, connectionMarker) { "unable to inflate message" }
        }
        // A frame that can't be inflated is logged and dropped, and the receive loop goes on.
        val inflatedString = unzipResult.getOrNull() ?: return

        if (buildConfig.isDebuggable) {
            logger.verbose(marker = connectionMarker) { inflatedString }
        }
        val event = deserializeEvent(text, inflatedString)
        // An event without a commandReference is looked up under the empty string. When nothing
        // matches, duration is null.
        val sentTimestamp = commandMap.remove(event.commandReference.orEmpty())
        val duration = sentTimestamp?.let { (receivedTimestamp - it).milliseconds }
        val eventData = event.data
        if (eventData is ErrorData) {
            logger.error(marker = connectionMarker) { "onMessage: ${event.name}[${event.commandReference},${event.correlationId}] $duration <<< ${event.data}" }
            // These two codes throw before the emit, so listeners never see the event, and the
            // receive loop ends in Failure and close. Other error codes are emitted like any other
            // event.
            when (eventData.code) {
                "StaleConnection" -> throw StaleConnectionException()
                "ConnectionInvalidated" -> throw ConnectionInvalidatedException(eventData.message)
            }
        } else {
            logger.info(marker = connectionMarker) { "onMessage: ${event.name}[${event.commandReference},${event.correlationId}] $duration (${text.length} / ${inflatedString.length}) <<<" }
        }

        // tryEmit never suspends. When it returns false the event is dropped, and the Throwable is
        // logged to record where that happened.
        if (!_events.tryEmit(event)) {
            logger.error(Throwable(), connectionMarker) { "unable to emit event ${event.name}" }
        }
    }

    override fun addToQueue(command: Command) {
        try {
            val t = measureTimedValue {
                jsonUtils.serialize(command, typeOf<Command>(), getSerializeNulls(command))
            }
            // Serialization happens before put, so a command that can't be serialized is never
            // registered. The handler builds a TimeoutException, logs it and closes the session
            // with it.
            val added = commandMap.put(command.commandId) {
                TimeoutException().also { e ->
                    logger.error(e, connectionMarker) { "addToQueue: timeout: ${command.name}[${command.commandId}]" }
                    coroutineScope.launch {
                        close(exception = e)
                    }
                }
            }
            if (!added) {
                logger.warn(marker = connectionMarker) { "addToQueue: already sent: ${command.name}[${command.commandId}]" }
                return
            }

            logger.info(marker = connectionMarker) { "addToQueue: ${command.name}[${command.commandId}] ${t.duration} >>>" }
            if (buildConfig.isDebuggable) {
                logger.verbose(marker = connectionMarker) { t.value }
            }

            // The send does not wait, and its failures are swallowed. The command stays in the
            // map, so only the map's handler can react to it.
            coroutineScope.launch {
                runCatching {
                    webSocketSession.send(t.value)
                }
            }
        } catch (t: Throwable) {
            logger.error(t, connectionMarker) { "unable to add command ${command.name}[${command.commandId}] to queue" }
            // Removing the entry lets a retry with the same commandId through instead of being
            // rejected as already sent.
            commandMap.remove(command.commandId)
            throw t
        }
    }

    override fun removeFromQueue(commandId: String) {
        commandMap.remove(commandId)
    }

    /**
     * Connecting lasts only until the receive coroutine starts. A disconnect during that time
     * passes a bare Throwable, so close records Failure and closes exceptionally.
     */
    override suspend fun disconnect() {
        close(
            exception = if (state.value is SessionState.Connecting) {
                Throwable()
            } else {
                null
            }
        )
    }

    fun close(exception: Throwable? = null) {
        if (!active.compareAndSet(true, false)) {
            return
        }
        coroutineScope.launch {
            val sessionState = state.value
            // Uses the explicit exception first, and otherwise the throwable of an existing
            // Failure, so a session that failed is closed exceptionally.
            val t = exception ?: (sessionState as? SessionState.Failure)?.throwable
            logger.info(marker = connectionMarker) { "close: sessionState=$sessionState; exception=${t?.message}" }

            // A ClosedReceiveChannelException does not replace the current state with Failure.
            if (exception != null && exception !is ClosedReceiveChannelException) {
                state.value = SessionState.Failure(throwable = exception)
            }

            runCatching {
                if (t == null) {
                    webSocketSession.close()
                } else {
                    webSocketSession.closeExceptionally(t)
                }
            }

            // close runs in its own coroutine, so joining the receive job here does not wait on
            // itself even when the receive job started the close.
            runCatching {
                receiveJob.cancel()
                receiveJob.join()
            }

            delay(10.milliseconds)
            // Disconnected is set only after the socket is closed and the receive job has
            // finished, and the pending commands are cleared after that.
            state.value = SessionState.Disconnected
            commandMap.clear()

            runCatching { inflater.end() }
            runCatching { webSocketSession.cancel() }
            logger.info(marker = connectionMarker) { "onClosed" }
        }
    }

    override fun toString(): String {
        return "WebSocketSession(sessionId=$sessionId)"
    }

    /**
     * The flag passed to serialize is true only for command data that is a Map or implements
     * SerializeNulls.
     */
    private fun getSerializeNulls(value: Command): Boolean {
        return value.data is Map<*, *> || value.data is SerializeNulls
    }
}
