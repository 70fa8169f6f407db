/*
 * Logs users in over a Retrofit HTTP service, then opens a websocket-backed session and reports
 * its state and events through flows. A successful login stores the LoginResponse in loginState.
 * openSession then builds a WebSocketSession from the commands still persisted in commandDao and
 * hands it the shared _events channel. The init collectors delete a persisted command once an
 * event references it, and keep sessionState in step with the current session. addToQueue and
 * invoke persist a command, broadcast it on commands, and hand it to the next Connected session;
 * invoke also waits for the event that replies to it.
 */
package com.obledex.app.core.session.impl

import android.content.Context

import com.obledex.app.core.android.DeviceId
import com.obledex.app.core.application.BuildFlavor
import com.obledex.app.core.application.EloBuildConfig
import com.obledex.app.core.application.EloUrls
import com.obledex.app.core.coroutines.DisposableCoroutineScope
import com.obledex.app.core.coroutines.EventChannel
import com.obledex.app.core.json.JsonUtils
import com.obledex.app.core.json.deserialize
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.LogLevel
import com.obledex.app.core.session.api.AuthenticationException
import com.obledex.app.core.session.api.Command
import com.obledex.app.core.session.api.ErrorEventException
import com.obledex.app.core.session.api.Event
import com.obledex.app.core.session.api.LoginResponse
import com.obledex.app.core.session.api.Session
import com.obledex.app.core.session.api.SessionManager
import com.obledex.app.core.session.api.SessionState
import com.obledex.app.core.session.api.events.ErrorData
import com.obledex.app.core.session.impl.EloSessionApi.FacebookCredentials
import com.obledex.app.core.session.impl.EloSessionApi.LoginUserRequest
import com.obledex.app.core.session.impl.EloSessionApi.PasswordCredentials
import com.obledex.app.core.session.impl.EloSessionApi.SessionService
import com.obledex.app.core.utils.JsonUtilsConverterFactory
import com.obledex.app.core.utils.retrofitBaseUrl

import io.ktor.client.HttpClient
import io.ktor.client.engine.cio.CIO
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.logging.LogLevel as KtorLogLevel
import io.ktor.client.plugins.logging.Logger
import io.ktor.client.plugins.logging.Logging
import io.ktor.client.plugins.websocket.WebSockets
import io.ktor.websocket.WebSocketDeflateExtension

import java.util.Locale
import java.util.concurrent.atomic.AtomicInteger

import kotlin.reflect.KClass
import kotlin.io.use
import kotlin.time.Duration.Companion.milliseconds

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.onSubscription

import okhttp3.OkHttpClient

import retrofit2.Retrofit

/**
 * One instance owns the HTTP clients, the coroutine scope and all session flows, so every login
 * and session call should go through the same manager.
 */
internal class DefaultSessionManager(
    private val urls: EloUrls,
    private val okHttpClient: OkHttpClient,
    private val jsonUtils: JsonUtils,
    private val commandDao: CommandDao,
    private val buildConfig: EloBuildConfig,
    private val context: Context,
) : SessionManager {

    private val logger = this@DefaultSessionManager.EloLogger()

    private val coroutineScope = DisposableCoroutineScope()

    /**
     * Passed to every WebSocketSession this class creates, and read here by the init cleanup
     * collector and by invoke to find replies.
     */
    private val _events = EventChannel<Event>(256)
    private val appVersion = buildConfig.versionName

    /**
     * Incremented once for each session that openSession starts to build, so the first session
     * gets 1, the second 2, and so on. The number is passed to WebSocketSession.
     */
    private val sessionCount = AtomicInteger()


    /**
     * Null while no session is open, because it reads through the nullable session flow.
     */
    override val sessionId: String?
        get() = session.value?.sessionId

    override val session: MutableStateFlow<Session?> = MutableStateFlow(null)
    override val events: Flow<Event> = _events.asSharedFlow()
    /**
     * addToQueue and invoke emit every command here, whether or not it is persisted and whether or
     * not a session is connected.
     */
    override val commands = EventChannel<Command>()

    override val loginState = MutableStateFlow<LoginResponse?>(null)
    /**
     * Starts as Disconnected. The init mirror writes it, and openSession and closeSession also set
     * it directly.
     */
    override val sessionState = MutableStateFlow<SessionState>(SessionState.Disconnected)

    /**
     * Built once at construction. Its base URL is derived from urls.sessionsUrl, and response
     * bodies are parsed with the injected JsonUtils.
     */
    private val service = run {
        val base = urls.sessionsUrl.retrofitBaseUrl
        logger.info("retrofitBaseUrl={}", base)
        Retrofit.Builder()
            .baseUrl(base)
            .client(okHttpClient)
            .addConverterFactory(JsonUtilsConverterFactory(jsonUtils))
            .build().create(SessionService::class.java)
    }

    /**
     * The Live, Beta and Dev flavors run Ktor on the shared okHttpClient with websocket deflate
     * enabled. Any other flavor uses the CIO engine with no websocket extensions.
     */
    private val httpClient = when (buildConfig.flavor) {
        BuildFlavor.Live, BuildFlavor.Beta, BuildFlavor.Dev -> {
            HttpClient(OkHttp) {
                engine {
                    preconfigured = okHttpClient
                }
                install(WebSockets) {
                    // The Duration round-trip yields 5000, so a ping is sent every five seconds.
                    pingIntervalMillis = 5000.milliseconds.inWholeMilliseconds
                    extensions { install(WebSocketDeflateExtension) }
                }
            }
        }
        else -> {
            HttpClient(CIO) {
                engine {
                    https {
                    }
                }
                install(WebSockets) {
                    pingIntervalMillis = 5000.milliseconds.inWholeMilliseconds
                    extensions { }
                }
                if (buildConfig.flavor == BuildFlavor.Dev) {
                    install(Logging) {
                        logger = object : Logger {
                            override fun log(message: String) =
                                this@DefaultSessionManager.logger.log(LogLevel.Debug) { message }
                        }
                        level = KtorLogLevel.ALL
                    }
                }
            }
        }
    }

    init {
        coroutineScope.launch {
            // Any event that carries a commandReference marks that command as answered, so its
            // persisted copy is deleted. The delete runs in a child coroutine so the collector
            // does not wait on the DAO.
            _events.asSharedFlow().collect { event ->
                event.commandReference?.let { commandReference -> launch { commandDao.delete(commandReference) } }
            }
        }
        // flatMapLatest drops the old session's state flow whenever a new session is set. A null
        // session maps to Disconnected, so clearing the session in closeSession also ends up as
        // Disconnected.
        session.flatMapLatest { it?.state ?: flowOf(SessionState.Disconnected) }
            .onEach {
                sessionState.value = it
            }
            .launchIn(coroutineScope)
    }





    /**
     * A successful response must have a body, otherwise an AuthenticationException is thrown. Its
     * session ids and user become the LoginResponse, which is also published on loginState.
     */
    private suspend fun login(request: LoginUserRequest): LoginResponse {
        val response = service.login(request)
        if (response.isSuccessful) {
            val userResponse = response.body()
                ?: throw AuthenticationException("UnknownError", null, "endpoint delivered no valid response object")
            val loginResponse =
                LoginResponse(
                    userId = userResponse.session.userId,
                    sessionId = userResponse.session.sessionId,
                    user = userResponse.user
                )
            loginState.value = loginResponse
            return loginResponse
        } else {
            // The error body may be absent, in which case errorResponse is null and
            // ParseErrorResponse gets null. use closes the body once it has been read.
            val errorResponse = response.errorBody()?.use { responseBody ->
                val text = withContext(Dispatchers.IO) { responseBody.string() }
                logger.info("unable to login: {}", text)
                jsonUtils.deserialize<ErrorResponse>(text)
            }
            throw ParseErrorResponse(errorResponse, jsonUtils)
        }
    }

    override suspend fun loginByUserId(userId: String, password: String): LoginResponse {
        logger.debug { "loginByUserId: userId=$userId" }
        // The three login methods differ only in their credentials. The locale is the device
        // default as a string, for example en_US, and the client and device ids come from the app
        // version and the Context.
        return login(
            LoginUserRequest(
                credentials = PasswordCredentials(userId = userId, password = password),
                locale = Locale.getDefault().toString(),
                client = ClientVersion.version(appVersion),
                deviceId = DeviceId(context)
            )
        )
    }

    override suspend fun loginByNickname(nickname: String, password: String): LoginResponse {
        logger.debug { "loginByNickname: nickname=$nickname" }
        return login(
            LoginUserRequest(
                credentials = PasswordCredentials(nickname = nickname, password = password),
                locale = Locale.getDefault().toString(),
                client = ClientVersion.version(appVersion),
                deviceId = DeviceId(context)
            )
        )
    }

    override suspend fun loginByFacebook(token: String): LoginResponse {
        logger.debug { "loginByFacebook: token=***" }
        return login(
            LoginUserRequest(
                credentials = FacebookCredentials(token),
                locale = Locale.getDefault().toString(),
                client = ClientVersion.version(appVersion),
                deviceId = DeviceId(context)
            )
        )
    }

    override suspend fun openSession(sessionId: String): Session {
        logger.info { "openSession: sessionId=$sessionId; currentSessionState=${sessionState.value}" }
        // A new session is built only from Disconnected or Failure. In any other state the call
        // suspends until the session flow holds a non-null session, and returns that one.
        return when (sessionState.value) {
            is SessionState.Disconnected, is SessionState.Failure -> {
                runCatching {
                    // Set before the DAO query, so a second call made meanwhile takes the else
                    // branch and waits for this session instead of building another one.
                    sessionState.value = SessionState.Connecting

                    // Commands persisted by earlier calls and not yet deleted go into the new
                    // session.
                    val pendingCommands = commandDao.queryAll()

                    val count = sessionCount.incrementAndGet()

                    val session = WebSocketSession(
                        sessionId,
                        urls,
                        pendingCommands,
                        jsonUtils,
                        _events,
                        coroutineScope,
                        buildConfig,
                        httpClient,
                        count
                    )
                    // Publishing the session makes the init mirror follow its state flow from now
                    // on.
                    this.session.value = session
                    session
                }
                    .onFailure {
                        // Any exception from the DAO or the session constructor is shown as a
                        // Failure wrapping the cause, then reset to Disconnected. getOrThrow then
                        // rethrows the original exception to the caller.
                        sessionState.value = SessionState.Failure(StaleConnectionException(it))
                        delay(100.milliseconds) // briefly expose the failure state before resetting
                        sessionState.value = SessionState.Disconnected
                    }
                    .getOrThrow()
            }

            else -> session.filterNotNull().first() // return exactly one session
        }
    }

    override suspend fun closeSession() {
        logger.info("closeSession: sessionId=$sessionId")
        // The old session is disconnected before the reference is cleared, so it is not dropped
        // while still connected.
        session.value?.disconnect()
        session.value = null
        sessionState.value = SessionState.Disconnected
    }

    override suspend fun addToQueue(command: Command, persist: Boolean) {
        // The command is persisted before the wait below, so it still reaches a later session
        // through queryAll if none is connected now.
        if (persist) {
            commandDao.put(command)
        }
        commands.tryEmit(command)
        (sessionState.filterIsInstance<SessionState.Connected>().firstOrNull())
            ?.session
            ?.addToQueue(command)
    }

    override suspend fun invoke(
        command: Command,
        persist: Boolean,
        vararg clazzes: KClass<*>
    ): Event = withContext(Dispatchers.IO) {
        if (persist) {
            commandDao.put(command)
        }
        commands.tryEmit(command)
        val commandId = command.commandId
        // Records the caller's stack. Both exceptions below take it as their cause, which points
        // back to the call site of invoke.
        val caller = Throwable()
        val event = sessionState.filterIsInstance<SessionState.Connected>()
            .flatMapLatest { sessionState ->
                val session = sessionState.session
                // The command is queued once the events subscription is in place (onSubscription),
                // so a reply cannot arrive before it is being collected. flatMapLatest queues it
                // again on every new Connected session.
                _events.onSubscription {
                    session.addToQueue(command)
                }
            }
            .firstOrNull {
                // An event matches when it references this command and its data fits one of
                // clazzes, or any data fits when clazzes is empty, or the data is an error. For
                // example, with clazzes = [A::class], an ErrorData reply is still matched here so
                // that it can be thrown below.
                it.commandReference == commandId && (clazzes.isEmpty() || clazzes.any { type -> type.isInstance(it.data) } || it.data is ErrorData)
            }
        if (event != null) {
            // Only data of a requested type, or any data when no types are given, is returned.
            // With an empty clazzes, an ErrorData reply is returned too, not thrown.
            if (clazzes.isEmpty() || clazzes.any { type -> type.isInstance(event.data) }) {
                return@withContext event
            }
        }
        val data = event?.data
        // A matched error reply becomes an ErrorEventException carrying the event and its data.
        // Any other outcome, including a null event, becomes the RuntimeException below.
        if (event != null && data is ErrorData) {
            throw ErrorEventException(event, data, caller)
        } else {
            // Classes without a qualified name show up as empty entries in the message.
            val expected = clazzes.joinToString { it.qualifiedName ?: "" }
            val received = event?.data?.javaClass?.name
            throw RuntimeException("Expected event data class(es) $expected but received $received", caller)
        }
    }


}
