/*
 * Builds the tournament screen in Compose. It finds a TournamentViewModel, sends it a Load event,
 * collects its state and lays out a header, a content body and a footer in one column. A clock
 * that ticks once per second while the screen is resumed feeds the parts that depend on time, and
 * it stops once the tournament is finished. TournamentContent picks a body for each
 * TournamentState subtype. Notification turns one-shot view model events into dialogs whose
 * buttons clear the notification and may send GoBack. ActorRanking draws the actor's own
 * leaderboard row, ending in either a trophy or a hint to open the rankings.
 */
package com.obledex.app.feature.tournament.ui.tournament.ui

import androidx.compose.animation.Crossfade
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.LocalContentColor
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import androidx.compose.ui.res.stringResource
import org.koin.compose.currentKoinScope
import org.koin.core.context.GlobalContext
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import org.threeten.bp.ZonedDateTime

import com.obledex.app.compose.ui.Avatar
import com.obledex.app.compose.ui.EloButton
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.EloTextButton
import com.obledex.app.compose.ui.EmptyStateView
import com.obledex.app.compose.ui.Loading
import com.obledex.app.compose.ui.Notifications
import com.obledex.app.compose.ui.showUserProfileClickable
import com.obledex.app.compose.ui.username
import com.obledex.app.compose.ui.dialog.DialogContent
import com.obledex.app.compose.ui.dialog.DialogMessage
import com.obledex.app.compose.ui.dialog.DialogTitle
import com.obledex.app.compose.ui.dialog.EloDialog
import com.obledex.app.compose.ui.navigation.LocalViewModel
import com.obledex.app.core.android.assets.EloEmptyStateUris
import com.obledex.app.core.application.DecorationAssetUrls
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.user.User
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationViewModel
import com.obledex.app.core.components.navigator.TournamentRankingsArgs
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.utils.EloClock
import com.obledex.app.core.utils.toZonedDateTime
import com.obledex.app.feature.events.R
import com.obledex.app.feature.tournament.domain.models.Tournament
import com.obledex.app.feature.tournament.domain.models.TournamentLeaderboardEntry
import com.obledex.app.feature.tournament.domain.models.Trophy
import com.obledex.app.feature.tournament.ui.common.OnFire
import com.obledex.app.feature.tournament.ui.common.TournamentTrophy
import com.obledex.app.feature.tournament.ui.rankings.TournamentRankings
import com.obledex.app.feature.tournament.ui.tournament.viewmodel.TournamentEvent
import com.obledex.app.feature.tournament.ui.tournament.viewmodel.TournamentScheduleState
import com.obledex.app.feature.tournament.ui.tournament.viewmodel.TournamentState
import com.obledex.app.feature.tournament.ui.tournament.viewmodel.TournamentViewModel

@Composable
internal fun Tournament() {
    // Empty argument array, so getViewModel below gets no extra constructor parameters.
    val parameters = arrayOf<Any?>()
    // Navigation is read from the global Koin root scope here, not from the composition's Koin
    // scope that ActorRanking uses.
    val koin = GlobalContext.get().scopeRegistry.rootScope
    val navigation = koin.get<EloNavigation>()
    val current = LocalViewModel.current

    // Resolve the screen's view model, falling back to the current back stack entry
    val tournamentViewModel = remember(parameters) {
        val viewModel = current
            ?: navigation.navigatorController.state.value.currentScreen?.viewModel
            ?: throw IllegalArgumentException("no view model associated with screen ${navigation.navigatorController.state.value.currentScreen?.name}")

        // A model that is already a TournamentViewModel is used directly. Any other model must be
        // a NavigationViewModel that can supply one; if it is not, the cast throws
        // ClassCastException.
        if (viewModel is TournamentViewModel) {
            viewModel
        } else {
            (viewModel as NavigationViewModel).getViewModel(TournamentViewModel::class, *parameters)
        }
    }

    // Seeded with currentState so the first frame already has a state before the flow emits.
    val state by tournamentViewModel.collectAsState(tournamentViewModel.currentState)
    // The method reference is remembered per view model, so the same consumer instance is handed
    // to the header, content, footer and dialogs on every recomposition.
    val add = remember(tournamentViewModel) { tournamentViewModel::add }

    // Keyed on the view model, so Load is sent once when the screen enters composition and again
    // only if a different view model instance is resolved. Nothing is undone on dispose.
    DisposableEffect(tournamentViewModel) {
        add(TournamentEvent.Load)
        onDispose {}
    }

    // Each pending notification event is rendered by Notification. The onClear callback comes from
    // Notifications and is what dismisses that event.
    Notifications(tournamentViewModel.notifications) { event, onClear ->
        Notification(event, add, onClear)
    }

    // The log state is updated with the newest state on every recomposition, before content and
    // footer read it. Both of them share this same instance.
    val tournamentLogState = rememberTournamentLogState()
    tournamentLogState.update(state)

    val actor = state.actor
    val tournament = state.tournament

    // Text in every child defaults to the theme content colour unless it sets its own.
    CompositionLocalProvider(LocalContentColor provides EloTheme.colors.contentColor) {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            val owner = LocalLifecycleOwner.current
            // Keyed on tournament?.finished, so the producer restarts whenever that flag changes.
            // When the tournament is already finished, nothing ticks and now keeps the timestamp
            // taken when the producer started. Otherwise the value is refreshed every second, but
            // only while the lifecycle is at least RESUMED. The loop is cancelled when the screen
            // is paused and relaunched when it resumes.
            val now by produceState(
                initialValue = EloClock.currentTimeMillis().toZonedDateTime(),
                tournament?.finished
            ) {
                if (state.tournament?.finished != true) {
                    owner.lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                        // The loop ends as soon as the collecting job is cancelled, whether by
                        // leaving RESUMED or by the producer restarting.
                        while (coroutineContext[Job]?.isActive == true) {
                            value = EloClock.currentTimeMillis().toZonedDateTime()
                            delay(1_000)
                        }
                    }
                }
            }

            // Whole seconds serve as the remember key below, so the schedule is rebuilt at most
            // once per tick or when the state changes.
            val epochSecond = now.toEpochSecond()
            val tournamentScheduleState = remember(state, epochSecond) {
                // The schedule stays null until both tournament and actor are known. Batch and
                // progress exist only in Started; for every other state they are passed as null.
                if (tournament != null && actor != null) {
                    TournamentScheduleState.valueOf(
                        tournament,
                        actor.userId,
                        (state as? TournamentState.Started)?.tournamentBatch,
                        (state as? TournamentState.Started)?.tournamentProgress,
                        now
                    )
                } else null
            }

            // The header gets the whole state as well as fields taken from it, plus the schedule
            // computed above.
            TournamentHeader(
                user = actor,
                entry = state.actorRank,
                tournament = tournament,
                progress = (state as? TournamentState.Started)?.tournamentProgress,
                gp = state.gamePackage,
                hasUnreadMessages = state.hasUnreadMessages,
                now = now,
                onEvent = add,
                state = state,
                scheduleState = tournamentScheduleState
            )

            // weight(1f) gives the content whatever height the header and footer leave over in the
            // column.
            TournamentContent(
                now = now,
                state = state,
                tournamentLogState = tournamentLogState,
                eventConsumer = add,
                modifier = Modifier.weight(1.0f),
            )

            // The footer shares the schedule and log state with the rest of the screen and sends
            // its actions through the same consumer.
            TournamentFooter(
                state,
                tournamentScheduleState,
                modifier = Modifier.fillMaxWidth(),
                onEvent = add,
                logState = tournamentLogState
            )
        }
    }
}

/**
 * Thin wrapper that passes the visibility state through to DailyPuzzleInfo as its flag.
 */
@Composable
private fun DailyPuzzleSheet(user: User, visibilityState: MutableState<Boolean>) {
    DailyPuzzleInfo(actor = user, flag = visibilityState)
}

/**
 * JoinTournamentFailed is matched by type, while JoinTournamentBatchFailed is matched by equality.
 * Both show the same generic error. Any other event renders nothing and is not cleared here.
 */
@Composable
private fun Notification(event: TournamentEvent, eventConsumer: (TournamentEvent) -> Unit, onClear: () -> Unit) {
    when(event) {
        is TournamentEvent.JoinTournamentFailed, TournamentEvent.JoinTournamentBatchFailed -> {
            GenericError(onClear)
        }
        is TournamentEvent.LeaveScreen -> {
            EloDialog(onDismissRequest = onClear) {
                DialogContent(
                    title = {
                        val message = if (event.actorJoinedBatch) {
                            stringResource(id = R.string.tournament_leave_screen_dialog_title_actor_joined)
                        } else {
                            stringResource(id = R.string.tournament_leave_screen_dialog_title)
                        }

                        DialogTitle(message)
                    },
                    message = {
                        val message = if (event.actorJoinedBatch) {
                            stringResource(id = R.string.tournament_leave_screen_dialog_message_joined)
                        } else {
                            stringResource(id = R.string.tournament_leave_screen_dialog_message)
                        }

                        DialogMessage(message)
                    },
                    buttons = {
                        if (event.actorJoinedBatch) {
                            EloButton(
                                text = stringResource(com.obledex.app.ui.foundation.R.string.button_label_ok),
                                onClick = remember(onClear, eventConsumer) { {
                                   onClear()
                                   eventConsumer(TournamentEvent.GoBack)
                                } },
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(horizontal = 30.dp)
                            )
                        } else {
                            Column(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(horizontal = 30.dp),
                                horizontalAlignment = Alignment.CenterHorizontally,
                            ) {
                                EloButton(
                                    text = stringResource(id = R.string.tournament_leave_screen_pause_tournament),
                                    onClick = remember(onClear, eventConsumer) { {
                                        onClear()
                                        eventConsumer(TournamentEvent.GoBack)
                                    } },
                                    modifier = Modifier
                                        .fillMaxWidth()
                                )

                                // This button only dismisses the dialog and sends no event, so the
                                // user stays on the tournament screen.
                                EloTextButton(
                                    onClick = remember(onClear) { {
                                        onClear()
                                    } },
                                    text = stringResource(id = R.string.tournament_leave_screen_go_back),
                                    color = EloTheme.colors.secondaryColor,
                                    modifier = Modifier
                                        .padding(top = 6.dp)
                                )
                            }
                        }
                    }
                )
            }
        }
        else -> {}
    }
}

/**
 * One-button error dialog. The Boolean passed to onClick is ignored, so pressing the button and
 * dismissing the dialog both just clear the notification.
 */
@Composable
private fun GenericError(onClear: () -> Unit) {
    EloDialog(onDismissRequest = onClear) {
        DialogContent(
            title = stringResource(id = com.obledex.app.ui.foundation.R.string.dialog_title_error),
            message = stringResource(id = R.string.tournament_generic_error_message),
            positiveButton = stringResource(id = com.obledex.app.ui.foundation.R.string.button_label_ok),
            onClick = remember(onClear) { { _: Boolean -> onClear() } }
        )
    }
}

@Composable
private fun TournamentContent(
    now: ZonedDateTime,
    state: TournamentState,
    tournamentLogState: TournamentLogState,
    eventConsumer: (TournamentEvent) -> Unit,
    modifier: Modifier
) {
    // The caller's modifier, which carries the column weight, goes on the outermost element of
    // each branch. State types not listed here render nothing, so the body area stays empty.
    when(state) {
        is TournamentState.Loading -> {
            Loading(modifier)
        }
        is TournamentState.LoadingError -> {
            Box(
                modifier = modifier,
                contentAlignment = Alignment.Center
            ) {
                // The load error reuses the generic error title with no message and the search
                // empty-state image.
                EmptyStateView(
                    stringResource(id = com.obledex.app.ui.foundation.R.string.dialog_title_error),
                    null,
                    EloEmptyStateUris.search
                )
            }
        }
        is TournamentState.Active -> {
            TournamentActive(now = now, state = state, onEvent = eventConsumer, modifier = modifier)
        }
        is TournamentState.Started -> {
            TournamentStarted(
                now = now,
                state = state,
                logState = tournamentLogState,
                modifier = modifier,
                onEvent = eventConsumer
            )
        }
        is TournamentState.Finished -> {
            // Inside Finished, the tournament's own finished flag still decides what is shown.
            // When it is true the final rankings appear; otherwise the ended view is shown.
            // Crossfade animates between the two if the flag flips while the state stays Finished.
            var showLeaderboardDuringTournament = state.tournament.finished

            Crossfade(targetState = showLeaderboardDuringTournament, modifier = modifier) { finished ->
                if (finished) {
                    // isFinished is fixed to true here, so the rankings show trophies for this
                    // finished tournament.
                    TournamentRankings(
                        actor = state.actor,
                        tournament = state.tournament,
                        leaderboard = state.leaderboard,
                        isFinished = true,
                        gamePackage = state.gamePackage,
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(top = 20.dp, bottom = 20.dp)
                    )
                } else {
                    TournamentEnded(modifier = Modifier
                        .fillMaxSize()
                        .aspectRatio(1.0f), finished = state.tournament.finished)
                }
            }
        }
        else -> {
        }
    }
}

/**
 * Draws one 62dp row: rank, avatar with an optional on-fire badge, name, points, and either a
 * trophy or a rankings hint. leaderboardEntry may be null when the actor has no entry yet; the row
 * then shows "-" and 0 points.
 */
@Composable
fun ActorRanking(
    tournament: Tournament,
    user: User?,
    leaderboardEntry: TournamentLeaderboardEntry?,
    modifier: Modifier = Modifier,
    backgroundColor: Color? = null,
    isFinished: Boolean = false,
    gamePackage: GamePackage,
    enteredTopTen: Boolean,
) {
    val typography = EloTheme.typography
    val colors = EloTheme.colors

    val koin = currentKoinScope()
    // Resolved from the composition's Koin scope and remembered per scope, so navigation is looked
    // up once rather than on each recomposition.
    val navigation = remember(koin) { koin.get<EloNavigation>() }
    Row(
        modifier = modifier
            .fillMaxWidth()
            .height(62.dp)
            .then(
                if (backgroundColor != null) Modifier.background(backgroundColor) else Modifier
            )
            .clickable(onClick = remember(tournament, navigation) { {
                // Tapping navigates to the rankings for this tournament id only while it is
                // running. Once it is finished the tap does nothing, because the rankings are
                // already shown in the content area.
                if (!tournament.finished) {
                    navigation.navigate(
                        screenName = ScreenName.TournamentRankings,
                        args = TournamentRankingsArgs(tournamentId = tournament.tournamentId)
                    )
                }
            } }),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // With no entry the rank reads "-". Otherwise it is "#" followed by the rank formatted
        // through integer_label. The fixed 50dp width with end alignment keeps ranks of different
        // lengths lined up.
        Text(
            if (leaderboardEntry == null) "-" else "#${stringResource(id = com.obledex.app.ui.foundation.R.string.integer_label, leaderboardEntry.rank)}",
            modifier = Modifier
                .width(50.dp),
            color = colors.contentColor,
            textAlign = TextAlign.End,
            style = typography.subtitle1
        )

        // Tapping the avatar opens the actor's profile. With a null user, the URL, user id and
        // decoration are all passed as null.
        Avatar(
            url = user?.avatarURL,
            modifier = Modifier
                .padding(start = 12.dp)
                .size(38.dp)
                .showUserProfileClickable(user?.userId, isActor = true),
            decorationUrl = DecorationAssetUrls.avatarDecorationUrl(user?.avatarDecorationAsset)
        ) {
            // The badge sits in the avatar's top-end corner and appears only when the entry exists
            // and onFire is true.
            if (leaderboardEntry?.onFire == true) {
                OnFire(
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .size(14.dp)
                )
            }
        }

        Column(
            modifier = Modifier
                .padding(start = 12.dp)
                .weight(1.0f)
        ) {
            Text(
                username(user, user?.userId),
                color = colors.contentColor,
                style = typography.caption
            )

            // Points fall back to 0 when the actor has no entry.
            Text(
                stringResource(id = com.obledex.app.ui.foundation.R.string.integer_label, leaderboardEntry?.points ?: 0),
                color = colors.contentColor,
                style = typography.subtitle1
            )
        }

        // The order of these checks matters. Ranks 1 to 3 are checked before enteredTopTen, so a
        // rank-2 actor with enteredTopTen true still gets SecondPlace. enteredTopTen only counts
        // for other ranks or a null entry. For example, rank 7 with enteredTopTen true gets
        // EnteredTopTen, while rank 7 with false gets no trophy and leaves the end of the row
        // empty.
        if (isFinished) {
            val trophy = when {
                leaderboardEntry?.rank == 1 -> Trophy.FirstPlace
                leaderboardEntry?.rank == 2 -> Trophy.SecondPlace
                leaderboardEntry?.rank == 3 -> Trophy.ThirdPlace
                enteredTopTen -> Trophy.EnteredTopTen
                else -> null
            }

            if (trophy != null) {
                TournamentTrophy(
                    tournament = tournament,
                    trophy = trophy,
                    gamePackage = gamePackage,
                    modifier = Modifier
                        .padding(end = 1.dp)
                        .size(50.dp),
                )
            }
        } else {
            // While the tournament runs, the row ends in a caption pinned to the row's bottom,
            // next to the tap that opens the rankings.
            Text(
                text = stringResource(id = R.string.tournament_visit_rankings),
                modifier = Modifier
                    .align(Alignment.Bottom)
                    .padding(end = 6.dp, bottom = 4.dp),
                color = colors.neutralColor,
                style = typography.caption
            )
        }
    }
}
