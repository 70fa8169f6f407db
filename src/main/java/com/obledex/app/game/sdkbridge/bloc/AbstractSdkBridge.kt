/*
 * Bridges a web-based game SDK and the app's match. JSON strings from the web view are
 * deserialized into SdkMessage objects and pushed as events through reduce, which moves
 * SdkBridgeState from Loading to BridgeReady to GameReady, or to AcknowledgeResult or Stopped.
 * Match emissions from the match context enter as events too, and once the game is ready they go
 * to a move queue that forwards moves to the SDK. Outgoing messages are serialized and buffered on
 * an unlimited channel that is exposed as the messages flow. The bridge also plays and stops
 * SDK-requested sounds, pauses and resumes them with the lifecycle, and answers dictionary
 * requests, while subclasses can hook NPC move delays, move sending and message handling.
 */
package com.obledex.app.game.sdkbridge.bloc

import android.content.Context
import com.obledex.app.core.android.lifecycle.EloLifecycle
import com.obledex.app.core.business.game.AbstractMatchContext
import com.obledex.app.core.business.game.id
import com.obledex.app.core.business.game.model.Acknowledgement
import com.obledex.app.core.business.game.model.Match
import com.obledex.app.core.business.game.model.hasUnseenMoves
import com.obledex.app.core.business.game.sdkbridge.AcknowledgeData
import com.obledex.app.core.business.game.sdkbridge.DictionaryRequestData
import com.obledex.app.core.business.game.sdkbridge.DisplayMessageData
import com.obledex.app.core.business.game.sdkbridge.FocusModeData
import com.obledex.app.core.business.game.sdkbridge.GameInfoData
import com.obledex.app.core.business.game.sdkbridge.GameReadyData
import com.obledex.app.core.business.game.sdkbridge.MessageLogData
import com.obledex.app.core.business.game.sdkbridge.MoveOutData
import com.obledex.app.core.business.game.sdkbridge.PlaySoundData
import com.obledex.app.core.business.game.sdkbridge.SoundCompleteData
import com.obledex.app.core.business.game.sdkbridge.SoundStopData
import com.obledex.app.core.business.gamepackage.domain.models.GamePackageFiles
import com.obledex.app.core.components.sound.SoundEngine
import com.obledex.app.core.json.JsonUtils
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.LogLevel
import com.obledex.app.core.logging.Marker
import com.obledex.app.core.statereducer.AbstractStateReducerFlowViewModel
import com.obledex.app.core.utils.AutoCancelJobDelegate
import com.obledex.app.core.utils.NanoIdUtils
import com.obledex.app.core.utils.abbreviate
import com.obledex.app.game.dictionary.DictionaryRequestProcessor
import com.obledex.app.game.impl.DebugMatchContext
import com.obledex.app.game.sdkbridge.ButtonClickData
import com.obledex.app.game.sdkbridge.GameToInitData
import com.obledex.app.game.sdkbridge.IncomingMoveIsWaiting
import com.obledex.app.game.sdkbridge.MessageType
import com.obledex.app.game.sdkbridge.MissingMoveError
import com.obledex.app.game.sdkbridge.PlayerIsNotActiveError
import com.obledex.app.game.sdkbridge.SdkBridgeError
import com.obledex.app.game.sdkbridge.SdkMessage
import com.obledex.app.game.sdkbridge.SdkMessageFactory
import com.obledex.app.game.sdkbridge.SdkTextTemplateConverter
import com.obledex.app.game.sdkbridge.SetButtonData
import java.util.Locale
import java.util.concurrent.CancellationException
import kotlin.reflect.typeOf
import kotlin.time.Duration
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.receiveAsFlow

/**
 * The constructor runs onStart from init, so the match and lifecycle collectors start as soon as
 * the instance exists. initialState defaults to Loading with the context's current match.
 */
open class AbstractSdkBridge(
    val matchContext: AbstractMatchContext,
    val actorUserId: String,
    val files: GamePackageFiles,
    private val jsonUtils: JsonUtils,
    private val dictionaryRequestProcessor: DictionaryRequestProcessor,
    internal val soundEngine: SoundEngine? = null,
    context: Context,
    private val lifecycle: EloLifecycle,
    private val initialState: SdkBridgeState = SdkBridgeState.Loading(matchContext.currentMatch),
) : AbstractStateReducerFlowViewModel<SdkBridgeState, SdkBridgeEvent>(initialState) {

    /**
     * Holds the latest display-message conversion so that a newer DISPLAY_MESSAGE can cancel an
     * older one before the older one writes stale text into state.
     */
    private var textConversionJob: Job? = null

    /**
     * This random 10-character id goes into the log marker and is the only value that equals and
     * hashCode compare.
     */
    val id = NanoIdUtils.randomNanoId(size = 10)

    internal val logger = javaClass.simpleName.EloLogger(LogLevel.Info)
    /**
     * Joins the match id and the bridge id, so log lines from different bridges on the same match
     * can be told apart.
     */
    internal var marker = Marker("${matchContext.id}:$id")
    /**
     * Reset to null on Stop and on bridge ready, and reassigned for each new dictionary request.
     */
    private var dictionaryRequestJob: Job? by AutoCancelJobDelegate()

    private val messageFactory = SdkMessageFactory()
    private val locale = Locale.getDefault()

    /**
     * The queue calls back into onSendMoves, so a subclass override takes part in sending moves.
     * It receives the marker, so it must be declared after marker is initialized.
     */
    private val moveQueue = SdkBridgeMoveQueue(marker, matchContext) { match, gameInfo ->
        onSendMoves(match, gameInfo)
    }
    /**
     * Turns SDK display-message templates into info text for the acting user.
     */
    private val textTemplateConverter = SdkTextTemplateConverter(context, actorUserId, marker)

    /**
     * With unlimited capacity, trySend in sendMessage does not fail for lack of room. Messages
     * sent before anyone collects wait in the buffer.
     */
    private val messageChannel = Channel<String>(Channel.UNLIMITED)
    /**
     * receiveAsFlow reads from the one channel, so with several collectors each message reaches
     * only one of them.
     */
    val messages: Flow<String>
        get() = messageChannel.receiveAsFlow()

    /**
     * Holds the job that mirrors lifecycle resume and pause onto the sound streams. It is set on
     * game ready and cleared on Stop.
     */
    private var runPauseJob: Job? by AutoCancelJobDelegate()

    // SDK sound id -> sound engine stream id
    private val streams = HashMap<Int, Int>()

    /**
     * Because collectors start here, match events can arrive before any web-view message, and
     * reduce keeps such a match in the Loading state.
     */
    init {
        logger.info(marker = marker) { "init" }
        onStart()
    }

    /**
     * Entry point for raw JSON from the web view. Parsing and validation happen inside reduce.
     */
    fun onMessageFromWebView(message: String) {
        handleEvent(
            SdkBridgeEvent.MessageFromWebView(
                message
            )
        )
    }

    /**
     * The click reaches the SDK only if the current state holds a button with an image.
     */
    fun onGameButtonClicked() {
        handleEvent(
            SdkBridgeEvent.GameButtonClicked
        )
    }

    /**
     * Every match emission becomes a MatchUpdated event. The lifecycle collector only logs, once
     * per distinct state.
     */
    private fun onStart() {
        coroutineScope.launch {
            matchContext.match.collect { match ->
                handleEvent(SdkBridgeEvent.MatchUpdated(match))
            }
        }

        coroutineScope.launch {
            lifecycle.distinctUntilChanged().collectLatest { lifecycleState ->
                logger.debug(marker = marker) { "lifecycle: $lifecycleState" }
            }
        }
    }

    /**
     * Cancellation is dropped silently. Every other throwable is only logged.
     */
    override fun handleError(error: Throwable) {
        if (error is CancellationException) return
        logger.error(error, marker = marker) { "error occured" }
    }

    /**
     * Every event passes through here. While Loading, only BRIDGE_READY is acted on, and most SDK
     * messages are handled only in BridgeReady or GameReady.
     */
    override fun reduce(state: SdkBridgeState, event: SdkBridgeEvent): SdkBridgeState? {
        return when (event) {
            is SdkBridgeEvent.Stop -> {
                logger.debug(marker = marker) { "OnStop" }

                // Jobs are cleared and the move queue cancelled before the switch to Stopped. The
                // match is kept so that Start can return to Loading with it.
                runPauseJob = null
                dictionaryRequestJob = null
                textConversionJob = null

                moveQueue.cancel()

                return SdkBridgeState.Stopped(state.match)
            }

            is SdkBridgeEvent.Start -> {
                // Start acts only from Stopped. In any other state it returns null.
                logger.debug(marker = marker) { "OnStart" }

                return when (state) {
                    is SdkBridgeState.Stopped -> {
                        // Going back to Loading means the SDK must send BRIDGE_READY again before
                        // other messages are handled.
                        return SdkBridgeState.Loading(state.match)
                    }

                    else -> null
                }
            }

            is SdkBridgeEvent.MessageFromWebView -> {
                // Messages are ignored while stopped, and sendMessage also refuses to send in that
                // state.
                if (state is SdkBridgeState.Stopped) return null

                // Malformed JSON is logged with the raw text and dropped instead of being thrown.
                val message = try {
                    jsonUtils.deserialize(event.message, typeOf<SdkMessage>()) as SdkMessage
                } catch (e: Throwable) {
                    logger.error(e, marker = marker) { "unable to deserialize message from SDK: ${event.message}" }
                    return null
                }

                // Log messages are handled before the RECV logging and in any state except
                // Stopped, so they are not logged twice.
                if (message.type == MessageType.MESSAGE_LOG) {
                    onLogMessage(message)
                    return null
                }

                // At verbose level the full JSON is logged; at other levels only the type is.
                if (logger.level == LogLevel.Verbose) {
                    logger.verbose(marker = marker) { "RECV: ${event.message}" }
                } else {
                    logger.debug(marker = marker) { "RECV: ${message.type}" }
                }

                // In Loading every message goes to onBridgeReady, which ignores anything that is
                // not BRIDGE_READY.
                if (state is SdkBridgeState.Loading) {
                    return onBridgeReady(state, message)
                }

                // In states such as AcknowledgeResult, a MOVE_OUT still goes to the move queue so
                // the outgoing move is not lost. Every other message is dropped.
                if (state !is SdkBridgeState.BridgeReady && state !is SdkBridgeState.GameReady) {
                    if (message.type == MessageType.MESSAGE_MOVE_OUT) {
                        logger.warn(marker = marker) { "received MESSAGE_MOVE_OUT when not in BridgeReady/GameReady state (current state is ${state::class.java.simpleName})" }
                        val moveOut = message.getData(MoveOutData::class)
                        onMoveOut(moveOut)
                    }
                    return null
                }

                onMessageFromWebView(state, message)
            }

            is SdkBridgeEvent.MatchUpdated -> {
                // For a DebugMatchContext, a finished match with no unseen moves jumps to
                // AcknowledgeResult from any state, Stopped included.
                if (event.match.finished && !event.match.hasUnseenMoves && matchContext is DebugMatchContext) {
                    return SdkBridgeState.AcknowledgeResult(event.match)
                }

                return when (state) {
                    is SdkBridgeState.Loading -> {
                        // A BRIDGE_READY that arrived before any match was parked in
                        // state.message, and the new match now replays it. Example: Loading(match
                        // = null, message = BRIDGE_READY) plus match M calls onBridgeReady, which
                        // starts init and returns null, so the result is Loading(M, message =
                        // null).
                        val loading = state.message?.let {
                            onBridgeReady(state.copy(match = event.match), it)
                        }

                        loading?.copy(match = event.match)
                            ?: state.copy(match = event.match, message = null)
                    }

                    is SdkBridgeState.BridgeReady -> {
                        state.copy(match = event.match)
                    }

                    is SdkBridgeState.GameReady -> {
                        // The new match goes to the move queue asynchronously, using gameInfo from
                        // the state as it was before this update.
                        coroutineScope.launch {
                            onMatchUpdated(state, event.match)
                        }

                        state.copy(match = event.match)
                    }

                    is SdkBridgeState.Stopped -> {
                        // Stopped keeps following the latest match, so a later Start continues
                        // with it.
                        state.copy(event.match)
                    }

                    else -> null
                }
            }

            is SdkBridgeEvent.StreamCompleted -> {
                // Removal is by value because the map is keyed by SDK id. The SDK is then told
                // which of its own sound ids finished.
                streams.values.removeAll { it == event.streamId }
                sendMessage(MessageType.MESSAGE_SOUND_COMPLETE, SoundCompleteData(event.playSound.id))

                null
            }

            is SdkBridgeEvent.GameButtonClicked -> when (state) {
                is SdkBridgeState.BridgeReady -> {
                    // The button's position tells the SDK which button was clicked. The state does
                    // not change.
                    state.button?.takeIf { it.image != null }?.position?.let { position ->
                        sendMessage(
                            MessageType.MESSAGE_BUTTON_CLICK,
                            ButtonClickData(position)
                        )
                    }

                    null
                }

                is SdkBridgeState.GameReady -> {
                    state.button?.takeIf { it.image != null }?.position?.let { position ->
                        sendMessage(
                            MessageType.MESSAGE_BUTTON_CLICK,
                            ButtonClickData(position)
                        )
                    }

                    null
                }

                else -> null
            }
        }
    }

    /**
     * Error and fatal entries are logged as warnings and turned into a typed error for the match
     * context. Info and other levels are only logged. Every entry, whatever its level, is also
     * passed to onLogEvent.
     */
    private fun onLogMessage(message: SdkMessage) {
        val messageLog = message.getData(MessageLogData::class).log
        when (messageLog.level.lowercase(locale)) {
            "error", "fatal" -> {
                logger.warn(marker = marker) { "${messageLog.level}: ${messageLog.message} at ${messageLog.fileName}:${messageLog.lineNumber},${messageLog.columnNumber}" }

                // The checks run top to bottom, so a message containing both of the first two
                // phrases becomes PlayerIsNotActiveError. The first two match anywhere and ignore
                // case, while the waiting-move check is a case-sensitive prefix.
                val exception = when {
                    messageLog.message.contains(
                        "Player is not active",
                        ignoreCase = true
                    ) -> PlayerIsNotActiveError(messageLog)

                    messageLog.message.contains(
                        "Missing move at index",
                        ignoreCase = true
                    ) -> MissingMoveError(messageLog)

                    messageLog.message.startsWith("An incoming move is waiting") -> IncomingMoveIsWaiting(messageLog)
                    else -> SdkBridgeError(messageLog)
                }

                matchContext.onError(exception)
            }

            "info" -> logger.info(marker = marker) { "${messageLog.level}: ${messageLog.message} at ${messageLog.fileName}:${messageLog.lineNumber},${messageLog.columnNumber}" }

            else -> logger.debug(marker = marker) { "${messageLog.level}: ${messageLog.message} at ${messageLog.fileName}:${messageLog.lineNumber},${messageLog.columnNumber}" }
        }

        // Forwarded in a coroutine so that reduce does not wait on it.
        coroutineScope.launch {
            matchContext.onLogEvent(messageLog)
        }
    }

    /**
     * Acts only in GameReady. The NPC is the first player with an npcId. Example: if the match
     * already holds a move by NPC index 1, npcMadeMove starts true and each NPC move the queue
     * reports waits for onDelayNpcMove(ZERO). If the match has no NPC moves, the first reported
     * NPC move goes without a wait and later ones wait.
     */
    private suspend fun onMatchUpdated(state: SdkBridgeState, match: Match) {
        if (state !is SdkBridgeState.GameReady) return

        val npc = match.players.firstOrNull { it.npcId != null }
        val npcPlayerIndex = npc?.index

        var npcMadeMove = npcPlayerIndex != null &&
                (match.moves?.any { it.playerIndex == npcPlayerIndex } ?: false)

        logger.debug(marker = marker) { "onMatchUpdated: ${match.moves?.size} moves; $match" }

        moveQueue.sendMoveEvents(match, state.gameInfo) { move ->
            if (npcPlayerIndex != null && move.playerIndex == npcPlayerIndex) {
                if (npcMadeMove) {
                    delay(onDelayNpcMove(Duration.ZERO))
                }
                npcMadeMove = true
            }
        }
    }

    /**
     * Returns Loading carrying the message when no match is known yet, so that MatchUpdated can
     * replay it later. It returns null both when init starts and when the message is not
     * BRIDGE_READY.
     */
    private fun onBridgeReady(state: SdkBridgeState.Loading, message: SdkMessage): SdkBridgeState.Loading? {
        if (message.type != MessageType.MESSAGE_BRIDGE_READY) return null

        val match = state.match ?: return state.copy(message = message)

        dictionaryRequestJob = null

        logger.info(marker = marker) { "onBridgeReady: $match" }

        // The queue is set up synchronously for this match, and the batches it returns go into the
        // init data.
        val moveBatches = moveQueue.init(coroutineScope, match)

        logger.debug(marker = marker) { "calling gametoinit with ${moveBatches.size} moves" }

        coroutineScope.launch {
            val t1 = System.currentTimeMillis()

            // create yields a pair. The first value is sent as INIT_GAME and the second is stored
            // in BridgeReady.
            val initData = GameToInitData(actorUserId, files.size, matchContext.gamePackage, files, jsonUtils).create(
                match, moveBatches
            )

            val initDataResult = initData.second
            val initDataValue = initData.first

            logger.debug(marker = marker) { "initData: $initDataValue" }

            delay(125L)

            sendMessage(MessageType.MESSAGE_INIT_GAME, initDataValue)

            // The Loading state's latest match is preferred over the one captured at start,
            // because match updates can arrive while the init data is being built.
            updateStateOf<SdkBridgeState.Loading> {
                SdkBridgeState.BridgeReady(initDataResult, null, null, this.match ?: match)
            }

            val t2 = System.currentTimeMillis()
            val tDiff = t2 - t1
            logger.debug(marker = marker) { "gametoinit: $tDiff msecs" }
        }

        return null
    }

    /**
     * Reached only from BridgeReady on GAME_READY. Info text and button carry over, and a missing
     * acknowledgement becomes Acknowledgement(-1, -1, emptyList()).
     */
    private fun onGameReady(state: SdkBridgeState.BridgeReady, message: SdkMessage): SdkBridgeState? {
        if (message.type != MessageType.MESSAGE_GAME_READY) return null

        val match = state.match

        val data = message.getData(GameReadyData::class)

        // After 300 ms the lifecycle is watched, and each switch into or out of Resumed resumes or
        // pauses all tracked streams. launchIn(this) keeps that collector a child of runPauseJob.
        runPauseJob = coroutineScope.launch {
            delay(300L)

            lifecycle
                .map { it == EloLifecycle.State.Resumed }
                .distinctUntilChanged()
                .onEach { resumed ->
                    val soundEngine = soundEngine ?: return@onEach
                    if (resumed) {
                        soundEngine.resumeStreams(streams.values)
                    } else {
                        soundEngine.pauseStreams(streams.values)
                    }
                }
                .launchIn(this)
        }

        val gameInfo = data.gameInfo
        val acknowledgement = match.acknowledgement ?: Acknowledgement(-1, -1, emptyList())

        val gameReady = SdkBridgeState.GameReady(
            match = match,
            infoText = state.infoText,
            gameInfo = gameInfo,
            acknowledgement = acknowledgement,
            button = state.button
        )

        // matchReady completes before the first onMatchUpdated, so the context learns the game is
        // ready before moves are pushed. gameReady is passed directly because the state has not
        // been updated yet.
        coroutineScope.launch {
            matchContext.matchReady(data)
            onMatchUpdated(gameReady, match)
        }

        return gameReady
    }

    /**
     * Every move output goes to the queue, whatever the current state.
     */
    private fun onMoveOut(moveOut: MoveOutData) {
        logger.debug(marker = marker) { "onMoveOut: move=${moveOut.move}, gameInfo=${moveOut.gameInfo}" }

        moveQueue.onMoveOut(moveOut)
    }

    /**
     * Open so that subclasses can extend it. reduce calls it only in BridgeReady or GameReady.
     */
    protected open fun onMessageFromWebView(state: SdkBridgeState, message: SdkMessage): SdkBridgeState? {
        return when (message.type) {
            MessageType.MESSAGE_GAME_READY -> {
                if (state !is SdkBridgeState.BridgeReady) return null
                return onGameReady(state, message)
            }

            MessageType.MESSAGE_FOCUS_MODE -> {
                if (state !is SdkBridgeState.GameReady) return null
                val focusModeData = message.getData(FocusModeData::class)
                return state.copy(isFocusMode = focusModeData.focusMode)
            }

            // In BridgeReady the move is queued and the state stays the same. In GameReady,
            // gameInfo and acknowledgement take the values from the move.
            MessageType.MESSAGE_MOVE_OUT -> {
                val moveOut = message.getData(MoveOutData::class)
                onMoveOut(moveOut)

                return when (state) {
                    is SdkBridgeState.GameReady -> state.copy(
                        gameInfo = moveOut.gameInfo,
                        acknowledgement = moveOut.acknowledge
                    )

                    else -> null
                }
            }

            MessageType.MESSAGE_ACKNOWLEDGE -> {
                val acknowledge = message.getData(AcknowledgeData::class)
                logger.debug { "onAcknowledge: gameInfo=${acknowledge.gameInfo}" }

                // Same split as MOVE_OUT: the queue always sees the acknowledgement, but only
                // GameReady stores it.
                moveQueue.onAcknowledgeMove(acknowledge)

                return when (state) {
                    is SdkBridgeState.GameReady -> state.copy(
                        gameInfo = acknowledge.gameInfo,
                        acknowledgement = acknowledge.acknowledge
                    )

                    else -> null
                }
            }

            // Any state that has a match ends in AcknowledgeResult. gameInfo is only known when
            // coming from GameReady.
            MessageType.MESSAGE_ACKNOWLEDGE_RESULT -> {
                val match = state.match ?: return null
                val gameInfo = (state as? SdkBridgeState.GameReady)?.gameInfo

                return SdkBridgeState.AcknowledgeResult(
                    match = match,
                    gameInfo = gameInfo
                )
            }

            MessageType.MESSAGE_DISPLAY_MESSAGE -> {
                val displayMessage = message.getData(DisplayMessageData::class)
                val match = state.match ?: return null

                // Cancelling the earlier conversion means only the newest display message can set
                // infoText.
                textConversionJob?.cancel()

                textConversionJob = coroutineScope.launch {
                    // A missing or unknown level falls back to Regular.
                    val infoText = textTemplateConverter.toInfoText(displayMessage, match, files).let { (text, inlineContent) ->
                        SdkBridgeInfoText(text, inlineContent, displayMessage.level?.let { SdkBridgeInfoText.Level.valueOfSdkName(it) } ?: SdkBridgeInfoText.Level.Regular)
                    }

                    // Writes to whatever state is current when the conversion finishes, because
                    // the state may have moved from BridgeReady to GameReady in the meantime.
                    updateState { current ->
                        when (current) {
                            is SdkBridgeState.BridgeReady -> current.copy(infoText = infoText)
                            is SdkBridgeState.GameReady -> current.copy(infoText = infoText)
                            else -> current
                        }
                    }
                }

                null
            }

            MessageType.MESSAGE_DICTIONARY_REQUEST -> {
                // The isActive check after the request stops a response from being sent once this
                // job has been cancelled.
                dictionaryRequestJob = coroutineScope.launch {
                    val dictionaryRequest = message.getData(DictionaryRequestData::class)
                    val dictionaryResponse = dictionaryRequestProcessor.request(dictionaryRequest)

                    if (!isActive) return@launch

                    sendMessage(MessageType.MESSAGE_DICTIONARY_RESPONSE, dictionaryResponse)
                }

                null
            }

            MessageType.MESSAGE_SOUND_PLAY -> {
                // Without a sound engine, play requests are ignored and no completion is ever
                // sent.
                val soundEngine = soundEngine ?: return null
                val playSound = message.getData(PlaySoundData::class.java)
                val playSoundUrl = files.toUrl(files.get("assets/sounds/${playSound.file}"))
                // Music uses stream type 1 and other sounds use 2. Volume defaults to 1f and loop
                // defaults to 0.
                val streamType = if (playSound.isMusic) 1 else 2
                val volume = playSound.volume(1f)
                val loop = playSound.options?.loop ?: 0

                // Completion comes back as a StreamCompleted event, so changes to the stream map
                // happen inside reduce.
                val streamId = soundEngine.createStream(playSoundUrl, streamType, volume, loop, matchContext.id) {
                    handleEvent(SdkBridgeEvent.StreamCompleted(it, playSound))
                }

                streams[playSound.id] = streamId

                // If not resumed now, the stream is resumed by the lifecycle collector from
                // onGameReady on the next switch to Resumed, provided that collector is running.
                if (lifecycle.currentState == EloLifecycle.State.Resumed) {
                    soundEngine.resumeStreams(listOf(streamId))
                }

                null
            }

            MessageType.MESSAGE_SOUND_STOP -> {
                val stopSoundData = message.getData(SoundStopData::class.java)

                // Unknown ids are ignored. The entry is removed before the stream is stopped, so a
                // later completion for it finds nothing to remove.
                streams.remove(stopSoundData.id)?.let { streamId ->
                    logger.debug(marker = marker) { "stopSound: soundId=${stopSoundData.id}, streamId=$streamId" }
                    soundEngine?.stopStream(streamId)
                }

                null
            }

            MessageType.MESSAGE_SET_BUTTON -> {
                // A button without an image clears the button, the same as null.
                val setButtonData = message.getData(SetButtonData::class).takeIf { it.image != null }

                return when (state) {
                    is SdkBridgeState.BridgeReady -> state.copy(button = setButtonData)
                    is SdkBridgeState.GameReady -> state.copy(button = setButtonData)
                    else -> null
                }
            }

            else -> null
        }
    }

    /**
     * Drops messages while Stopped. Otherwise it builds the message with the factory, serializes
     * it and enqueues it without suspending, so reduce can call it.
     */
    internal fun sendMessage(type: MessageType, data: Any? = null) {
        val currentState = state.value
        if (currentState is SdkBridgeState.Stopped) return

        val messageData = messageFactory.create(type, data)
        val message = jsonUtils.serialize(messageData, typeOf<SdkMessage>(), false)

        if (logger.level == LogLevel.Verbose) {
            logger.verbose(marker = marker) { "SEND: ${message.abbreviate(1000)}" }
        } else {
            logger.debug(marker = marker) { "SEND: $type" }
        }

        messageChannel.trySend(message)
    }

    /**
     * After the base disposal, unloads the sounds registered under the match id.
     */
    override fun dispose() {
        super.dispose()

        soundEngine?.unload(matchContext.id)
        logger.debug(marker = marker) { "dispose" }
    }

    fun stop() = handleEvent(SdkBridgeEvent.Stop)
    fun start() = handleEvent(SdkBridgeEvent.Start)

    /**
     * Equality depends only on the runtime class and the random id.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as AbstractSdkBridge

        if (id != other.id) return false

        return true
    }

    override fun hashCode(): Int {
        return id.hashCode()
    }

    /**
     * The base version returns the given duration unchanged, so with ZERO there is no NPC delay.
     */
    open suspend fun onDelayNpcMove(duration: Duration): Duration {
        return duration
    }

    /**
     * Called by the move queue. The base version returns true; how that result affects sending is
     * decided in the queue.
     */
    open suspend fun onSendMoves(match: Match, gameInfo: GameInfoData?): Boolean {
        return true
    }
}
