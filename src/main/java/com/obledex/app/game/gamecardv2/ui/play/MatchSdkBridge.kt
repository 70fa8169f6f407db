/*
 * MatchSdkBridge subclasses AbstractSdkBridge so that an NPC move can be held back while another
 * card in the stack has a match with unseen moves; it then waits until the card index leaves 0 and
 * comes back. rememberMatchSdkBridge2 gathers dependencies from Koin and composition locals and
 * builds the bridge around a shared card-index flow. For two-player matches it also feeds game
 * state to PlayerConnectionsManager. rememberMatchSdkBridge wraps that bridge and exposes it in
 * State only while the card index allows it to run, starting it after 500 ms and stopping it
 * otherwise.
 */
package com.obledex.app.game.gamecardv2.ui.play

import android.content.Context
import com.obledex.app.core.android.lifecycle.EloLifecycle
import com.obledex.app.core.business.game.AbstractMatchContext
import com.obledex.app.core.business.game.model.Match
import com.obledex.app.core.business.game.model.hasUnseenMoves
import com.obledex.app.core.business.gamepackage.domain.models.GamePackageFiles
import com.obledex.app.core.components.cardstack.viewmodel.CardStack
import com.obledex.app.core.components.sound.SoundEngine
import com.obledex.app.core.json.JsonUtils
import com.obledex.app.game.dictionary.DictionaryRequestProcessor
import com.obledex.app.game.domain.models.gameCard
import com.obledex.app.game.sdkbridge.bloc.AbstractSdkBridge
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.platform.LocalContext
import com.obledex.app.compose.ui.navigation.LocalLifecycle
import com.obledex.app.core.Settings
import com.obledex.app.core.business.game.model.PlayerType
import com.obledex.app.core.business.game.sdkbridge.GameInfoData
import com.obledex.app.core.coroutines.onEachLatest
import com.obledex.app.feature.cardstack.ui.LocalCardState
import com.obledex.app.game.playerconnection.PlayerConnectionsManager
import com.obledex.app.game.sdkbridge.bloc.SdkBridgeState
import com.obledex.app.game.sdkbridge.ui.rememberSdkBridge
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.koin.compose.koinInject
import kotlin.time.Duration.Companion.milliseconds

class MatchSdkBridge(
    matchContext: AbstractMatchContext,
    actorUserId: String,
    files: GamePackageFiles,
    jsonUtils: JsonUtils,
    dictionaryRequestProcessor: DictionaryRequestProcessor,
    soundEngine: SoundEngine? = null,
    context: Context,
    lifecycle: EloLifecycle,
    private val cardStack: CardStack,
    private val cardIndex: Flow<Int>,
) : AbstractSdkBridge(
    matchContext,
    actorUserId,
    files,
    jsonUtils,
    dictionaryRequestProcessor,
    soundEngine,
    context,
    lifecycle,
) {

    /**
     * If no delay is needed, the requested duration is returned unchanged. Otherwise the method
     * suspends, and because cardIndex is distinct, an index that is already non-zero satisfies the
     * first wait at once.
     */
    override suspend fun onDelayNpcMove(duration: Duration): Duration {
        if (!delayNpcMove()) return duration
        // Wait until the card index moves away from 0 and then back to 0
        cardIndex.first { it != 0 }
        cardIndex.first { it == 0 }
        // Zero is returned in place of the requested duration, since the wait above has already
        // taken place.
        return 0.seconds
    }

    /**
     * Returns true only when the stack holds more than one item and a different match, compared by
     * key, has unseen moves.
     */
    private fun delayNpcMove(): Boolean {
        // Do not delay NPC move when there are no other matches in the stack
        val items = cardStack.getCurrentState().items
        if (items.size == 1) return false

        // Get the game cards of all the cards in the stack
        val otherMatches = items
            .mapNotNull {
                // Items whose card model has no game card are dropped here.
                it.cardModel.gameCard
            }

        if (otherMatches.isEmpty()) return false

        // Delay if any of the other matches have unseen moves
        for (model in otherMatches) {
            val context = model.gameContext.currentMatchContext
            // The bridge's own match is skipped by comparing context keys.
            if (context.key != matchContext.key) {
                // A currentMatch that is not a Match is ignored rather than failing the cast.
                val match = context.currentMatch as? Match
                if (match != null && match.hasUnseenMoves) return true
            }
        }
        return false
    }
}

@Suppress("CyclomaticComplexMethod")
@Composable
public fun rememberMatchSdkBridge(
    actorUserId: String,
    matchContext: AbstractMatchContext,
    files: GamePackageFiles,
    onPlayerJoined: () -> Unit = {},
    onAcknowledgeResult: (Match) -> Unit,
): State<MatchSdkBridge?> {
    val sdkBridge =
        rememberMatchSdkBridge2(
            actorUserId = actorUserId,
            matchContext = matchContext,
            files = files,
            onPlayerJoined = onPlayerJoined,
            onAcknowledgeResult = onAcknowledgeResult,
        )

    // Starts as null, so callers see no bridge until it has been started.
    val sdkBridgeState = remember { mutableStateOf<MatchSdkBridge?>(null) }

    val cardState = LocalCardState.current
    val settings: Settings = koinInject()
    LaunchedEffect(sdkBridge) {
        // With oneWebViewOnly set, only index 0 runs; otherwise indices 0 and 1 both run. For
        // example, index 1 stops the bridge only when that setting is on.
        val shouldStart = { index: Int ->
            if (settings.oneWebViewOnly) {
                index == 0
            } else {
                index in 0..1
            }
        }

        snapshotFlow { cardState.index }
            .onEachLatest { index: Int ->
                if (shouldStart(index).not()) {
                    // The state is cleared before stop, so readers drop the bridge before it is
                    // stopped.
                    sdkBridgeState.value = null
                    sdkBridge.stop()
                } else {
                    // The bridge is published only after the 500 ms wait and after start has run.
                    delay(500.milliseconds)
                    sdkBridge.start()
                    sdkBridgeState.value = sdkBridge
                }
            }.launchIn(this)
    }
    return sdkBridgeState
}

@Suppress("CyclomaticComplexMethod")
@Composable
private fun rememberMatchSdkBridge2(
    actorUserId: String,
    matchContext: AbstractMatchContext,
    files: GamePackageFiles,
    onPlayerJoined: () -> Unit = {},
    onAcknowledgeResult: (Match) -> Unit,
): MatchSdkBridge {
    val lifecycle = LocalLifecycle.current
    val jsonUtils = koinInject<JsonUtils>()
    val dictionaryRequestProcessor = koinInject<DictionaryRequestProcessor>()
    val soundEngine = koinInject<SoundEngine>()
    val cardStack = koinInject<CardStack>()
    val context = LocalContext.current

    val cardState = LocalCardState.current
    // The flow is remembered so the bridge keeps one flow instance across recompositions.
    // distinctUntilChanged suppresses repeated equal indices, which onDelayNpcMove relies on to
    // see a real move away from 0 and back.
    val cardsIndexFlow =
        remember<Flow<Int>> {
            snapshotFlow { cardState.index }
                .distinctUntilChanged()
        }

    val sdkBridge =
        rememberSdkBridge(
            matchContext = matchContext,
            factory = {
                MatchSdkBridge(
                    matchContext,
                    actorUserId,
                    files,
                    jsonUtils,
                    dictionaryRequestProcessor,
                    soundEngine,
                    context,
                    lifecycle,
                    cardStack,
                    cardsIndexFlow,
                )
            },
            onFocusModeChanged = { cardState.focusMode = it },
            onAcknowledgeResult = onAcknowledgeResult,
        )

    // Connection tracking and the join callback apply only to matches with exactly two players.
    if (matchContext.currentMatch.players.size == 2) {
        @Suppress("ScopeViaInject")
        val playerConnectionsManager = koinInject<PlayerConnectionsManager>()
        // The effect is keyed on the bridge id, so it restarts whenever a new bridge is created.
        LaunchedEffect(sdkBridge.id) {
            // Every GameReady state is forwarded in a child coroutine that runs alongside the
            // waits below.
            sdkBridge
                .state
                .filterIsInstance<SdkBridgeState.GameReady>()
                .onEach { playerConnectionsManager.update(it.match, it.gameInfo) }
                .launchIn(this)

            // Without a Random player the block returns early, but the forwarding child launched
            // above keeps running inside the effect scope.
            val randomPlayer =
                matchContext
                    .currentMatch
                    .players
                    .firstOrNull { it.type == PlayerType.Random }
                    ?: return@LaunchedEffect

            // wait for random player to become human
            matchContext
                .match
                .first { it.players.getOrNull(randomPlayer.index)?.type == PlayerType.User }

            // first throws if actorUserId is not among the players.
            val actorPlayerIndex =
                matchContext
                    .currentMatch
                    .players
                    .first { it.userId == actorUserId }
                    .index

            // wait for game to be ready to handle move
            sdkBridge
                .state
                .filterIsInstance<SdkBridgeState.GameReady>()
                .first {
                    // The game counts as ready when it is not waiting for a backend move, the
                    // actor is not the active player, focus mode is off, and the game is not
                    // finished.
                    val gameInfo = it.gameInfo
                    gameInfo.waitingForBackendMove.not() &&
                        gameInfo.isActive(actorPlayerIndex).not() &&
                        it.isFocusMode.not() &&
                        gameInfo.finished.not()
                }

            // The callback runs at most once per run of this effect.
            onPlayerJoined()
        }
    }
    return sdkBridge
}

/**
 * Returns false when no player has that index, or when that player's active flag is not true.
 */
private fun GameInfoData.isActive(playerIndex: Int): Boolean =
    players.firstOrNull { it.index == playerIndex }?.active == true
