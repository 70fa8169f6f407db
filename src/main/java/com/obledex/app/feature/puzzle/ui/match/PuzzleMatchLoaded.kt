/*
 * Shows a loaded puzzle match: a header pinned to the top, above a column that ends with a square
 * web-view board and info text. Both the board and the info text read from one SDK bridge built
 * from the loaded state. Result acknowledgements from the bridge and from the info text both reach
 * the view model as AcknowledgeResults events. While the player is surrendering, a loading overlay
 * fades in over the board.
 */
package com.obledex.app.feature.puzzle.ui.match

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
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import com.obledex.app.compose.ui.runtime.KeepScreenOnEffect
import com.obledex.app.feature.events.R
import com.obledex.app.feature.tournament.ui.match.ui.FullscreenWebView
import com.obledex.app.feature.tournament.ui.match.ui.InfoText
import com.obledex.app.feature.tournament.ui.match.ui.TournamentMatchLoading
import com.obledex.app.feature.tournament.ui.match.ui.rememberTournamentMatchSdkBridge

@Composable
internal fun PuzzleMatchLoaded(
    state: PuzzleMatchViewModel.State.Loaded,
    layoutState: PuzzleMatchLayoutState,
    onEvent: (PuzzleMatchViewModel.Event) -> Unit,
) {
    val puzzle = state.puzzle
    val gamePackage = state.gamePackage
    val matchContext = state.matchContext
    // A Box draws later children on top, so the content column lies over the header wherever their
    // bounds overlap.
    Box(modifier = Modifier.fillMaxWidth()) {
        PuzzleMatchHeader(
            actor = state.actor,
            puzzle = puzzle,
            gamePackage = gamePackage,
            matchContext = matchContext,
            runIndex = state.runIndex,
            isSurrendering = state.isSurrendering,
            layoutState = layoutState,
            modifier = Modifier.align(Alignment.TopCenter),
            onEvent = onEvent,
        )
        PuzzleMatchLoadedContent(
            state = state,
            onEvent = onEvent,
        )
    }
}

@Composable
fun PuzzleMatchLoadedContent(
    state: PuzzleMatchViewModel.State.Loaded,
    onEvent: (PuzzleMatchViewModel.Event) -> Unit,
) {
    val gamePackage = state.gamePackage
    // The bridge is built from the actor's user id, the match context and the state's files, and
    // is shared by the web view and InfoText below.
    val matchBoard = rememberTournamentMatchSdkBridge(
        actorUserId = state.actor.userId,
        matchContext = state.matchContext,
        files = state.files,
        onAcknowledgeResult = { onEvent(PuzzleMatchViewModel.Event.AcknowledgeResults(it)) },
    )
    // Keyed to the match context, so a new match gives a new effect instance; the board keeps its
    // own keyed copy inside the Box.
    KeepScreenOnEffect(key1 = state.matchContext)
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The weighted spacer takes all leftover height, which pushes the board and info text to
        // the bottom of the screen.
        Spacer(Modifier.weight(1F))
        // An aspect ratio of 1 makes the board square, so its height matches the width it is
        // given.
        Box(modifier = Modifier.aspectRatio(1F)) {
            KeepScreenOnEffect(key1 = matchBoard)
            FullscreenWebView(sdkBridge = matchBoard, modifier = Modifier.fillMaxSize())
            // Declared after the web view in the same Box, so the overlay covers the board and
            // shows only while isSurrendering is true.
            androidx.compose.animation.AnimatedVisibility(
                visible = state.isSurrendering,
                enter = fadeIn(),
                exit = fadeOut(),
            ) {
                TournamentMatchLoading(
                    color = Color(gamePackage.textColor),
                    0,
                    modifier = Modifier.fillMaxSize(),
                    label = stringResource(
                        R.string.tournament_match_quitting_match
                    ),
                )
            }
        }
        // Uses the same bridge and actor id as the board, so its acknowledgements are sent as the
        // same event type.
        InfoText(
            sdkBridge = matchBoard,
            actorUserId = state.actor.userId,
            onAcknowledgeResults = { onEvent(PuzzleMatchViewModel.Event.AcknowledgeResults(it)) },
        )
    }
}
