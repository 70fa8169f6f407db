/*
 * A stand-in of the game's server, for the start and the tests. The live HTTP services and the
 * websocket that the app's EloUrls name can't be reached from here, so this serves them on
 * loopback (OkHttp's MockWebServer does the HTTP and websocket work) and answers what the app sends
 * from what it sends. It judges no game and makes up no data: what only the live server makes (game
 * packages, tournaments, products, the news...) comes from the tester's data, and the rest from what
 * the users sent.
 *
 * Its parts (the other files of this folder, one [Part] each) answer the commands and requests of
 * their area; this file holds what they share:
 *   - the state: named tables of JSON objects by id ([table]: accounts, sessions, groups, ...), kept
 *     in memory and, where the system property gameserver.state names a file, read from it at start
 *     and written to it after each change, so that two starts (two phones) share one server;
 *   - the tester's data ([testerData]): the system property gameserver.data names a JSON file, or a
 *     folder of them, each an object of named lists (e.g. {"packageDetails": [...]}); a folder's
 *     files/ subfolder is served over HTTP by path (files/master/news.json at GET /master/news.json);
 *   - the websocket of each signed-in session (GET /?SessionId=...): each command gets the event that
 *     its part answers (an Ack where none knows it), and [push] sends an event to a user's open ones.
 * Start it with [start], which returns the base URL to hand to the app (system property
 * elo.server, read where EloInitializer builds EloUrls); [stop] ends it and forgets everything.
 */
package gameserver

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.Moshi
import java.io.File
import java.net.InetAddress
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer

/** A part of the server: the commands that it answers and the HTTP requests that it serves. */
internal interface Part {
    /** The event (name to data) that answers command [name] of [userId], or null where this part doesn't know the command. */
    fun answer(userId: String, name: String, data: Map<*, *>): Pair<String, Any?>? = null

    /** The response to an HTTP request to [path] with the JSON [body], or null where this part doesn't serve it. */
    fun serve(request: RecordedRequest, path: String, body: Map<String, Any?>): MockResponse? = null
}

object GameServer {

    private val parts: List<Part> = listOf(Accounts, Matches, Friends, Chats, Groups, Competitions, Shop, News)

    private val moshi = Moshi.Builder().build()
    private val anyAdapter: JsonAdapter<Any> = moshi.adapter(Any::class.java)

    /** The state: tables of JSON objects by id. */
    private val state = LinkedHashMap<String, MutableMap<String, MutableMap<String, Any?>>>()
    private var stateFile: File? = null
    private var savedState: String? = null

    /** The tester's data: named lists. */
    private var data: Map<String, List<Any?>> = emptyMap()
    private var dataFiles: File? = null

    /** open websockets to the userId of their session */
    private val sockets = ConcurrentHashMap<WebSocket, String>()

    private var server: MockWebServer? = null

    /** The commandIds of the commands that the app's sessions sent, in order. */
    val receivedCommandIds: MutableList<String> = CopyOnWriteArrayList()

    /**
     * Starts serving on 127.0.0.1 at a free port (once), with the state of the file that the system
     * property gameserver.state names, the tester's data that gameserver.data names and the accounts
     * that gameserver.accounts names, and returns the base URL, e.g. http://127.0.0.1:40123
     */
    @Synchronized
    fun start(): String {
        val running = server ?: MockWebServer().also {
            it.dispatcher = object : Dispatcher() {
                override fun dispatch(request: RecordedRequest): MockResponse = handle(request)
            }
            stateFile = System.getProperty("gameserver.state")?.takeIf { name -> name.isNotBlank() }?.let(::File)
            stateFile?.takeIf { file -> file.isFile }?.let { file ->
                @Suppress("UNCHECKED_CAST")
                (parse(file.readText()) as Map<String, Map<String, Map<String, Any?>>>).forEach { (name, rows) ->
                    state[name] = rows.mapValuesTo(LinkedHashMap()) { (_, row) -> row.toMutableMap() }
                }
            }
            loadTesterData(System.getProperty("gameserver.data")?.takeIf { name -> name.isNotBlank() }?.let(::File))
            it.start(InetAddress.getByName("127.0.0.1"), 0)
            server = it
            // Accounts to hold from the start, e.g. -Dgameserver.accounts=anna:secret1,ben:secret2 (kept where held already)
            System.getProperty("gameserver.accounts")?.split(',')?.filter { ':' in it }?.forEach { account ->
                val nickname = account.substringBefore(':').trim()
                if (!hasAccount(nickname)) addAccount(nickname, account.substringAfter(':').trim())
            }
        }
        return "http://127.0.0.1:${running.port}"
    }

    /** Stops serving and forgets the state (its file stays) and the tester's data. */
    @Synchronized
    fun stop() {
        sockets.keys.forEach { it.close(1001, "server stopped") }
        runCatching { server?.shutdown() }
        server = null
        sockets.clear()
        state.clear()
        stateFile = null
        savedState = null
        data = emptyMap()
        dataFiles = null
    }

    /** Whether an account holds [nickname]. */
    @Synchronized
    fun hasAccount(nickname: String): Boolean = Accounts.find(nickname) != null

    /** Holds an account with a password, as a registration would; returns its userId. */
    @Synchronized
    fun addAccount(nickname: String, password: String): String =
        Accounts.register(mapOf("type" to "Password", "nickname" to nickname, "password" to password))
            .let { (code, body) -> check(code == 201) { body }; (body as Map<*, *>)["userId"] as String }
            .also { save() }

    /** The table [name] of the state: its JSON objects by id. Only while a request or command is handled. */
    internal fun table(name: String): MutableMap<String, MutableMap<String, Any?>> = state.getOrPut(name) { LinkedHashMap() }

    /** The tester's list [name] (empty when the tester's data holds none). */
    internal fun testerData(name: String): List<Any?> = data[name].orEmpty()

    /** The userIds of the users whose sessions have a websocket open. */
    internal fun onlineUserIds(): Set<String> = sockets.values.toSet()

    /** Sends the event [name] with [data] to each open websocket of [userId], as the live server pushes one. */
    internal fun push(userId: String, name: String, data: Any?) {
        val event = anyAdapter.toJson(
            mapOf("name" to name, "version" to "1", "correlationId" to UUID.randomUUID().toString(), "data" to data),
        )
        sockets.filterValues { it == userId }.keys.forEach { it.send(event) }
    }

    private fun loadTesterData(source: File?) {
        val files = when {
            source == null -> emptyList()
            source.isDirectory -> source.listFiles { file -> file.isFile && file.name.endsWith(".json") }.orEmpty().sortedBy { it.name }
            else -> listOf(source)
        }
        val lists = LinkedHashMap<String, MutableList<Any?>>()
        files.forEach { file ->
            parse(file.readText()).forEach { (name, list) -> lists.getOrPut(name) { ArrayList() }.addAll(list as List<*>) }
        }
        data = lists
        dataFiles = source?.takeIf { it.isDirectory }?.let { File(it, "files") }
    }

    private fun handle(request: RecordedRequest): MockResponse = synchronized(this) {
        val url = request.requestUrl ?: return reply(400, error("BadRequest", "no request URL"))
        val path = url.encodedPath
        if (request.getHeader("Upgrade").equals("websocket", ignoreCase = true)) {
            val userId = url.queryParameter("SessionId")?.let { table("sessions")[it]?.get("userId") as? String }
                ?: return reply(401, error("Unauthorized", "unknown session"))
            return MockResponse().withWebSocketUpgrade(SessionSocket(userId))
        }
        val file = dataFiles?.let { File(it, path.removePrefix("/")) }
        if (request.method == "GET" && file != null && file.isFile && file.canonicalPath.startsWith(dataFiles!!.canonicalPath)) {
            return MockResponse().setBody(Buffer().write(file.readBytes()))
        }
        val body = runCatching { parse(request.body.clone().readUtf8()) }.getOrDefault(emptyMap())
        val response = parts.firstNotNullOfOrNull { it.serve(request, path, body) }
            ?: reply(404, error("NotFound", "${request.method} $path"))
        save()
        response
    }

    /** The websocket of one signed-in user's session. */
    private class SessionSocket(private val userId: String) : WebSocketListener() {
        override fun onOpen(webSocket: WebSocket, response: Response) {
            sockets[webSocket] = userId
        }

        override fun onMessage(webSocket: WebSocket, text: String) = synchronized(GameServer) {
            val command = runCatching { parse(text) }.getOrNull()
            val name = command?.get("name") as? String
            val commandId = command?.get("commandId") as? String
            commandId?.let(receivedCommandIds::add)
            val (eventName, data) = if (command == null || name == null || commandId == null) {
                "Error" to error("InvalidCommand", "unable to read command")
            } else {
                answer(userId, name, command["data"] as? Map<*, *> ?: emptyMap<String, Any?>())
            }
            val event = mapOf(
                "name" to eventName,
                "version" to "1",
                "commandReference" to commandId,
                "correlationId" to UUID.randomUUID().toString(),
                "data" to data,
            )
            webSocket.send(anyAdapter.toJson(event))
            save()
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            sockets.remove(webSocket)
            webSocket.close(code, null)
        }

        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
            sockets.remove(webSocket)
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            sockets.remove(webSocket)
        }
    }

    /** The event (name and data) that answers command [name] of [userId]; commands that no part knows get an Ack. */
    private fun answer(userId: String, name: String, data: Map<*, *>): Pair<String, Any?> = when (name) {
        "Ping" -> "Pong" to mapOf("payload" to "x".repeat((data["payloadSize"] as? Number)?.toInt() ?: 0))
        else -> parts.firstNotNullOfOrNull { it.answer(userId, name, data) } ?: ("Ack" to null)
    }

    /** Writes the state to its file, where one is set and the state changed. */
    private fun save() {
        val file = stateFile ?: return
        val json = anyAdapter.indent("  ").toJson(state)
        if (json == savedState) return
        file.absoluteFile.parentFile?.mkdirs()
        val written = File(file.absolutePath + ".new").apply { writeText(json) }
        written.renameTo(file)
        savedState = json
    }

    /** Reads a JSON object; of a key given twice (the app's credentials name their type twice) the last value counts. */
    @Suppress("UNCHECKED_CAST")
    internal fun parse(json: String): Map<String, Any?> = read(JsonReader.of(Buffer().writeUtf8(json))) as Map<String, Any?>

    private fun read(reader: JsonReader): Any? = when (reader.peek()) {
        JsonReader.Token.BEGIN_OBJECT -> LinkedHashMap<String, Any?>().also { map ->
            reader.beginObject()
            while (reader.hasNext()) map[reader.nextName()] = read(reader)
            reader.endObject()
        }
        JsonReader.Token.BEGIN_ARRAY -> ArrayList<Any?>().also { list ->
            reader.beginArray()
            while (reader.hasNext()) list.add(read(reader))
            reader.endArray()
        }
        JsonReader.Token.NUMBER -> reader.nextDouble()
        JsonReader.Token.BOOLEAN -> reader.nextBoolean()
        JsonReader.Token.NULL -> reader.nextNull<Any>()
        else -> reader.nextString()
    }

    /** The data of an Error event, or the body of an HTTP error. */
    internal fun error(code: String, message: String) = mapOf("name" to code, "code" to code, "message" to message)

    /** An HTTP response with a JSON body. */
    internal fun reply(code: Int, body: Any?): MockResponse =
        MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json").setBody(anyAdapter.toJson(body))
}
