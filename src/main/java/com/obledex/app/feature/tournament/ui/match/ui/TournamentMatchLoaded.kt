/*
 * Renders a loaded tournament match: an optional emoji row, the players, a square game web view
 * with a fading quitting overlay, and info text. TournamentMatchLoaded creates the emoji state and
 * SDK bridge, and turns results reported by the bridge or by InfoText into AcknowledgeResults
 * events. It also records the layout coordinates of its outer Box and of an anchor beside the
 * players, so an expandable emoji column can be laid over that anchor. ShowResultsButton waits on
 * the bridge's state flow for a finished game or an acknowledgement request, then shows a button
 * sending the same event.
 */
package com.obledex.app.feature.tournament.ui.match.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex

import com.obledex.app.compose.ui.EloButton
import com.obledex.app.compose.ui.EloButtonDefaults
import com.obledex.app.compose.ui.ReceiveClicks
import com.obledex.app.compose.ui.runtime.KeepScreenOnEffect
import com.obledex.app.core.business.game.model.Match
import com.obledex.app.feature.events.R
import com.obledex.app.feature.tournament.ui.match.viewmodel.TournamentMatchViewModel
import com.obledex.app.game.sdkbridge.bloc.SdkBridgeState

import kotlinx.coroutines.flow.firstOrNull

import kotlin.math.roundToInt

@Composable
fun TournamentMatchLoaded(
    state: TournamentMatchViewModel.State.Loaded,
    layoutState: TournamentMatchLayoutState,
    emojisExpanded: MutableState<Boolean>,
    onEvent: (TournamentMatchViewModel.Event) -> Unit,
) {
    val gamePackage = state.gamePackage
    val emojisState = rememberMatchEmojisState(
        actor = state.actor,
        matchContext = state.matchContext,
        avatarSize = 58.dp,
    )
    // The trailing lambda forwards whatever the bridge reports as results. The focus-mode callback
    // is remembered per emojisState, so recomposition does not hand the bridge a new function
    // instance.
    val bridge = rememberTournamentMatchSdkBridge(
        actorUserId = state.actor.userId,
        matchContext = state.matchContext,
        files = state.files,
        onFocusModeChanged = remember(emojisState) { emojisState::onFocusModeChanged },
    ) {
        onEvent(TournamentMatchViewModel.Event.AcknowledgeResults(it))
    }

    // Both coordinate holders stay null until their element's first layout. Their writes are read
    // below, so the emoji column appears only after a layout pass.
    val emojisRowButtonsCoordinates = remember {
        mutableStateOf<LayoutCoordinates?>(null)
    }
    val ownAvatarEmojisCoordinates = remember {
        mutableStateOf<LayoutCoordinates?>(null)
    }

    KeepScreenOnEffect(state.matchContext)

    // This Box's coordinates are the reference frame for the emoji column's offset, so it must
    // wrap everything that column overlaps.
    Box(
        modifier = Modifier.onGloballyPositioned { emojisRowButtonsCoordinates.value = it },
        contentAlignment = Alignment.TopStart,
    ) {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The emoji row and the anchor spacer below depend on opposite values of
            // withEmojisRow, so only one emoji UI appears at a time. Neither appears when emojis
            // are not allowed.
            if (layoutState.withEmojisRow && state.allowEmojis) {
                TournamentMatchEmojisRow(
                    availableEmojis = emojisState.availableEmojis,
                    backgroundColor = Color(gamePackage.secondaryBackgroundColor),
                    onEmoji = remember(emojisState, state) {
                        { emojiId -> emojisState.sendEmoji(emojiId, state.actor.userId) }
                    },
                )
            }
            // The weighted spacer takes all free height, pushing the players, the web view and the
            // info text to the bottom.
            Spacer(Modifier.weight(1f))
            Box(
                modifier = Modifier.fillMaxWidth(),
                contentAlignment = Alignment.TopStart,
            ) {
                Players(
                    actor = state.actor,
                    matchContext = state.matchContext,
                    matchEmojisState = emojisState,
                    modifier = Modifier.align(Alignment.Center),
                )
                if (!layoutState.withEmojisRow && state.allowEmojis) {
                    // The 48dp anchor's top is offset by half the avatar size minus 24dp, half of
                    // its own height. This puts its vertical center at the avatars' center line.
                    Spacer(
                        modifier = Modifier
                            .align(Alignment.TopEnd)
                            .padding(top = TournamentMatchDefaults.AvatarSize * 0.5f - 24.dp, end = 6.dp)
                            .size(48.dp)
                            .onGloballyPositioned { ownAvatarEmojisCoordinates.value = it },
                    )
                }
            }
            // aspectRatio(1f) keeps the game area square, with its height following the available
            // width.
            Box(
                modifier = Modifier
                    .padding(top = 8.dp)
                    .aspectRatio(1f),
                contentAlignment = Alignment.TopStart,
            ) {
                FullscreenWebView(
                    sdkBridge = bridge,
                    modifier = Modifier.fillMaxSize(),
                )
                // This overlay fades in over the web view while a surrender is in progress and
                // fades out afterwards.
                androidx.compose.animation.AnimatedVisibility(
                    visible = state.isSurrendering,
                    enter = fadeIn(),
                    exit = fadeOut(),
                ) {
                    TournamentMatchLoading(
                        Color(gamePackage.textColor),
                        0,
                        Modifier.fillMaxSize(),
                        label = stringResource(R.string.tournament_match_quitting_match),
                    )
                }
            }
            // InfoText's results go through the same AcknowledgeResults event as those from the
            // bridge above.
            InfoText(
                sdkBridge = bridge,
                actorUserId = state.actor.userId,
            ) {
                onEvent(TournamentMatchViewModel.Event.AcknowledgeResults(it))
            }
        }
        // Coordinates kept from an earlier layout can outlive the anchor spacer. isAttached, and
        // the same conditions that create the spacer, discard them in that case.
        val emojisRowButtonsPosition = emojisRowButtonsCoordinates.value
        val ownAvatarEmojisPosition = ownAvatarEmojisCoordinates.value
            ?.takeIf { it.isAttached && !layoutState.withEmojisRow && state.allowEmojis }
        if (emojisRowButtonsPosition != null && ownAvatarEmojisPosition != null) {
            val newEmojisExpanded = emojisExpanded.value
            // While expanded, this full-size layer's callback collapses the column. Because it is
            // declared before the column, the column sits above it.
            ReceiveClicks(modifier = Modifier.fillMaxSize(), enabled = newEmojisExpanded) {
                emojisExpanded.value = false
            }
            // zIndex 100 draws the column above the other children of the outer Box.
            ExpandableMatchEmojisColumn(
                availableEmojis = emojisState.availableEmojis,
                backgroundColor = Color(gamePackage.secondaryBackgroundColor),
                expanded = emojisExpanded,
                onEmoji = remember(emojisState, state) {
                    { emojiId -> emojisState.sendEmoji(emojiId, state.actor.userId) }
                },
                modifier = Modifier
                    .align(Alignment.TopStart)
                    .zIndex(100f)
                    .offset {
                        // Runs during placement and maps the anchor's top-left corner into the
                        // outer Box's space. For example, a position of (300.4, 120.6) px becomes
                        // IntOffset(300, 121).
                        val pose = emojisRowButtonsPosition.localPositionOf(
                            sourceCoordinates = ownAvatarEmojisPosition,
                            relativeToSource = Offset.Zero
                        )
                        IntOffset(pose.x.roundToInt(), pose.y.roundToInt())
                    }
            )
        }
    }
}

/**
 * Shows a results button once the game is over. Its click sends AcknowledgeResults for the match
 * taken from the bridge state.
 */
@Composable
private fun ShowResultsButton(
    sdkBridge: TournamentMatchSdkBridge,
    modifier: Modifier = Modifier,
    onEvent: (TournamentMatchViewModel.Event) -> Unit,
) {
    // Holds the match once the game reports it has finished or asks to acknowledge the result
    val finished = produceState<Match?>(null) {
        // firstOrNull suspends until a matching state arrives, so the value is set at most once.
        // If the flow ends without a match, or the match is null, the button stays hidden.
        value = sdkBridge.state.firstOrNull {
            (it as? SdkBridgeState.GameReady)?.gameInfo?.finished == true ||
                it is SdkBridgeState.AcknowledgeResult
        }?.match
    }
    AnimatedVisibility(
        modifier = modifier.padding(vertical = 12.dp),
        visible = finished.value != null,
        enter = fadeIn(),
        exit = fadeOut(),
    ) {
        // Returns early when no match is held, so the button is only built with a non-null match.
        val match = finished.value ?: return@AnimatedVisibility
        Box(
            modifier = Modifier.fillMaxWidth(),
            contentAlignment = Alignment.TopStart,
        ) {
            // The click lambda is remembered per onEvent and match, so it always sends the current
            // match.
            EloButton(
                "Zur Auswertung",
                modifier = Modifier.align(Alignment.Center),
                colors = EloButtonDefaults.whiteButtonColors(),
                onClick = remember(onEvent, match) {
                    { onEvent(TournamentMatchViewModel.Event.AcknowledgeResults(match)) }
                },
            )
        }
    }
}
