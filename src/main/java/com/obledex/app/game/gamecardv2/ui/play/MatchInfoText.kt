/*
 * Shows the info line under a game's web view, fed by the SDK bridge's state. A LaunchedEffect
 * collects a flow that MatchInfoTextTransform builds over MatchInfoTextFilterFlow of the bridge
 * state, and InfoTextStateCollector writes each item into the remembered infoText. The Box then
 * draws by infoText's type: a results bar for AcknowledgeResults, the text with the game's button
 * for InfoTextAndButton, and nothing for null. getButtonData reads the button data out of a bridge
 * state.
 */
package com.obledex.app.game.gamecardv2.ui.play

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.LinearProgressIndicator
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage

import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.core.business.game.model.Match
import com.obledex.app.game.sdkbridge.SetButtonData
import com.obledex.app.game.sdkbridge.bloc.AbstractSdkBridge
import com.obledex.app.game.sdkbridge.bloc.SdkBridgeState

import kotlin.jvm.internal.Ref
import kotlin.time.Duration.Companion.seconds

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.flow

/**
 * One 12dp rounded shape backs both the results bar and the text row.
 */
internal val InfoTextShape = RoundedCornerShape(12.dp)

internal val EmptyInfoTextAndButton = InfoTextAndButton(null, emptyMap(), null, false)

/**
 * Only the two ready states carry button data; every other bridge state yields null.
 */
internal fun getButtonData(state: SdkBridgeState): SetButtonData? = when (state) {
    is SdkBridgeState.BridgeReady -> state.button
    is SdkBridgeState.GameReady -> state.button
    else -> null
}

/**
 * The game's info text under its web view, with the game's button. Notifications are left to the
 * caller; a hint shows for 5 seconds, then the last regular text returns. A finished match shows a
 * bar that runs 5 s while the card is resumed and then acknowledges the results; a tap acknowledges
 * them at once.
 */
@Composable
fun MatchInfoText(
    matchSdkBridge: AbstractSdkBridge,
    userId: String,
    modifier: Modifier = Modifier,
    isLifecycleResumed: State<Boolean>? = null,
    isPreparingResults: Boolean = false,
    autoResultsDisabled: Boolean = false,
    onAcknowledgeResults: (Match) -> Unit,
) {
    // Keyed on the bridge, so a new bridge starts from null and draws nothing until its first text
    // arrives.
    val infoText = remember(matchSdkBridge) { mutableStateOf<InfoText?>(null) }
    // The long-running effect below calls the newest callback through this, without restarting
    // when the caller passes a new lambda.
    val onAcknowledge by rememberUpdatedState(onAcknowledgeResults)
    // A change of bridge, user id or autoResultsDisabled cancels the collection and starts a new
    // one; on a user id or flag change infoText keeps its last value until the new run emits.
    LaunchedEffect(matchSdkBridge, userId, autoResultsDisabled) {
        val stateCollector = InfoTextStateCollector(infoText)
        flow<InfoText> {
            // A fresh Ref.ObjectRef is made for each run of the effect, so nothing held in it
            // outlives a restart.
            MatchInfoTextTransform(
                MatchInfoTextFilterFlow(matchSdkBridge.state),
                autoResultsDisabled,
                { onAcknowledge(it) },
                userId,
                Ref.ObjectRef(),
            )(this)
        }.collect {
            // The flow builder has no buffer, so its producer stays suspended in emit while this
            // collector waits out a hint.
            stateCollector.emit(it)
            // A hint stays for 5 seconds before the regular text that follows it replaces it.
            if (it.isHint) delay(5.seconds)
        }
    }
    Box(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 15.dp, vertical = 6.dp),
        contentAlignment = Alignment.Center,
    ) {
        when (val value = infoText.value) {
            is AcknowledgeResults -> {
                // Both are keyed on the value, so a new results value starts uncanceled with the
                // bar at 0.
                val canceled = remember(value) { mutableStateOf(false) }
                val progress = remember(value) { Animatable(0f) }
                // Restarts when the value changes, when canceling or preparing first turns the
                // combined key true, or when the resumed state flips; once canceled is set the key
                // stays true.
                LaunchedEffect(value, canceled.value || isPreparingResults, isLifecycleResumed?.value) {
                    if (isPreparingResults) canceled.value = true
                    acknowledgeResultsAnimation(canceled, progress, isLifecycleResumed, onAcknowledge, value.result)
                }
                // progress.value is read here, so the bar recomposes on each animation frame.
                LinearProgressIndicator(
                    progress = progress.value,
                    modifier = Modifier
                        .fillMaxWidth()
                        .fillMaxHeight()
                        .background(Color.Black.copy(alpha = 0.4f), InfoTextShape)
                        .clickable(enabled = !canceled.value && !isPreparingResults) {
                            // Setting canceled turns off further taps and, on the next
                            // recomposition, restarts the effect above with its canceled key true;
                            // the results are acknowledged right away.
                            canceled.value = true
                            onAcknowledge(value.result)
                        },
                    color = Color.White.copy(alpha = 0.4f),
                    backgroundColor = Color.Transparent,
                )
            }

            is InfoTextAndButton -> Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .fillMaxHeight()
                    .background(if (value.isActorActive) Color.Black.copy(alpha = 0.4f) else Color.Transparent, InfoTextShape),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                val image = value.button?.image
                // Held as a lambda so the same button can go before or after the text; the image
                // comes from assets/ in the bridge's files, nothing is drawn without one, and a
                // tap goes to the bridge.
                val button: @Composable () -> Unit = {
                    if (image != null) AsyncImage(
                        model = matchSdkBridge.files.toUrl(matchSdkBridge.files.get("assets/$image")),
                        contentDescription = null,
                        modifier = Modifier
                            .size(44.dp)
                            .clickable { matchSdkBridge.onGameButtonClicked() },
                    )
                }
                if (value.button?.position == "left") button()
                // A null text is drawn as an empty string so the row keeps its layout, with up to
                // two centred lines and then an ellipsis.
                Text(
                    text = value.infoText ?: AnnotatedString(""),
                    modifier = Modifier
                        .weight(1f)
                        .padding(horizontal = 8.dp),
                    color = Color.White,
                    textAlign = TextAlign.Center,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2,
                    style = EloTheme.typography.caption,
                    inlineContent = value.inlineContent,
                )
                // Only "left" puts the button first; any other position, null included, puts it
                // after the text, so it is drawn exactly once.
                if (value.button?.position != "left") button()
            }

            null -> Unit
        }
    }
}
