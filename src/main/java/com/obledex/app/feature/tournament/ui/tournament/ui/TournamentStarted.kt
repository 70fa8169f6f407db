/*
 * Renders the screen of a started tournament. While the actor's batch is open, or closed without a
 * match, it shows a waiting list with tournament details and batch participants. Once the batch
 * closes with a match, it crossfades to the matched view. Batch progress is held in a BatchState
 * owned by TournamentStarted and written by the participants list through its onClosed callback.
 * Each branch then sends TournamentEvent.TournamentBatchClosed after a delay, carrying the match
 * id when there is one.
 */
package com.obledex.app.feature.tournament.ui.tournament.ui

import android.view.WindowManager
import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.obledex.app.compose.ui.ListDivider
import com.obledex.app.compose.ui.quantityStringResource
import com.obledex.app.core.android.view.window
import com.obledex.app.core.utils.epochDay
import com.obledex.app.feature.events.R
import com.obledex.app.feature.tournament.ui.tournament.viewmodel.TournamentEvent
import com.obledex.app.feature.tournament.ui.tournament.viewmodel.TournamentState
import kotlinx.coroutines.delay
import kotlin.time.Duration.Companion.seconds
import org.threeten.bp.ZonedDateTime

@Composable
fun TournamentStarted(
    now: ZonedDateTime,
    state: TournamentState.Started,
    logState: TournamentLogState,
    modifier: Modifier = Modifier,
    onEvent: (TournamentEvent) -> Unit,
) {
    // Keyed on the batch id, so a new batch gets a fresh Open state instead of the previous
    // batch's result; with no batch the key is null.
    val batchState = remember(state.tournamentBatch?.batchId) { mutableStateOf<BatchState>(BatchState.Open) }
    if (state.actorJoined) {
        // Keep the screen on while the actor takes part in the tournament.
        LocalView.current.window?.let { window ->
            DisposableEffect(state.actorJoined) {
                // The effect adds the keep-on flag when it enters and removes it in onDispose, so
                // the flag is cleared when actorJoined changes or this composable leaves the
                // screen.
                window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                onDispose { window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) }
            }
        }
    }

    // Only ClosedMatched or null is the crossfade target, so moving between Open and Closed keeps
    // the same content without animating; only entering or leaving the matched view fades over 750
    // ms.
    Crossfade(
        targetState = batchState.value as? BatchState.ClosedMatched,
        modifier = modifier,
        animationSpec = tween(750),
    ) { matched ->
        if (matched == null) {
            (batchState.value as? BatchState.Closed)?.let { closed ->
                LaunchedEffect(closed) {
                    // Keyed on the Closed value, so a new Closed value restarts the 5-second wait,
                    // and leaving this branch cancels it before the event is sent.
                    delay(5.seconds)
                    onEvent(TournamentEvent.TournamentBatchClosed())
                }
            }

            TournamentStartedMatching(
                now = now,
                modifier = Modifier.fillMaxSize(),
                logState = logState,
                state = state,
                batchState = batchState,
            )
        } else {
            LaunchedEffect(matched) {
                // The short pause lets the matched view fade in before the close event carrying
                // the match id is reported.
                delay(1.seconds)
                onEvent(TournamentEvent.TournamentBatchClosed(matched.matchId))
            }
            TournamentMatched(
                batchIndex = matched.batchIndex,
                actor = matched.actor,
                opponents = matched.opponents,
                modifier = Modifier.fillMaxSize(),
            )
        }
    }
}

@Composable
private fun TournamentStartedMatching(
    now: ZonedDateTime,
    modifier: Modifier,
    logState: TournamentLogState,
    state: TournamentState.Started,
    batchState: MutableState<BatchState>,
) {
    val startDate = state.tournament.startDate
    val endDate = state.tournament.endDate
    // Compares the epochDay of the two dates, so a tournament running from 23:00 to 01:00 the next
    // day counts as multiday.
    val isMultiday = remember(startDate, endDate) {
        endDate.epochDay != startDate.epochDay
    }
    // The content lambda is remembered against every input it reads, so the list builder is only
    // recreated when one of them changes.
    LazyColumn(
        modifier = modifier,
        content = remember<LazyListScope.() -> Unit>(isMultiday, state, now, modifier, logState, batchState) {
            {
                // The multiday section checks state.actorJoined, while the prices section below
                // checks state.tournament.actorJoined.
                if (isMultiday && !state.actorJoined) {
                    multiday(now, state.tournament, state.gamePackage)
                }

                if (!state.tournament.actorJoined) {
                    tournamentPrices(state.tournament, state.gamePackage)
                }

                // A fixed key keeps the divider's item identity stable across recompositions.
                item(key = "content_divider") {
                    ListDivider(
                        text = if (false) quantityStringResource(R.plurals.tournament_single_player_waiting_room, state.tournament.participantCount, state.tournament.participantCount) else stringResource(R.string.tournament_waiting_room),
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = 6.dp),
                    )
                }

                if (false) {
                    tournamentParticipants(state.actor, state.tournamentBatchParticipants, state.tournament.participantCount, limit = 50)
                } else {
                    // With no batch, the list falls back to size 0, an empty id, index -1, a zero
                    // closing interval and not closed. Its onClosed writes straight into the
                    // shared batchState, which drives the crossfade above.
                    item(key = "content") {
                        TournamentBatchParticipants(
                            actorUser = state.actor,
                            participants = state.tournamentBatchParticipants,
                            participantCount = state.tournamentBatch?.size ?: 0,
                            batchId = state.tournamentBatch?.batchId.orEmpty(),
                            batchIndex = state.tournamentBatch?.index ?: -1,
                            closingInterval = state.tournamentBatch?.closingInterval ?: 0,
                            closed = state.tournamentBatch?.closed ?: false,
                            logState = logState,
                            onClosed = remember(batchState) {
                                { state: BatchState -> batchState.value = state }
                            },
                            modifier = modifier.padding(vertical = 20.dp),
                        )
                    }
                }
            }
        },
    )
}
