/*
 * Draws the bottom bar of a tournament screen, choosing what to show from the tournament state and
 * its schedule state. The public TournamentFooter taking a TournamentState unpacks the actor,
 * tournament, progress, action and game package, then calls the second overload, which branches on
 * the schedule state. Depending on that state it shows a join button, an invite button, a batch
 * join button with a price, a live log of batch events or a status text. Most buttons sit beside a
 * "more" icon that opens an action sheet holding TournamentMenu. The log reads entries from a
 * shared TournamentLogState, and joining a batch both appends a log entry and sends a
 * TournamentEvent.
 */
package com.obledex.app.feature.tournament.ui.tournament.ui

import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.*
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.obledex.app.billing.domain.models.Asset
import com.obledex.app.billing.domain.models.AssetPrice
import com.obledex.app.compose.ui.EloButton
import com.obledex.app.compose.ui.EloColors
import com.obledex.app.compose.ui.EloIconButton
import com.obledex.app.compose.ui.EloSurface
import com.obledex.app.compose.ui.EloButtonDefaults
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.EloTypography
import com.obledex.app.compose.ui.dropdownmenu.DropdownMenuItem
import com.obledex.app.compose.ui.quantityStringResource
import com.obledex.app.compose.ui.showActionSheet
import com.obledex.app.core.application.ApplicationScope
import com.obledex.app.core.business.game.GameCardManager
import com.obledex.app.core.business.game.MatchManager
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.invitation.Invitation
import com.obledex.app.core.business.user.User
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.GameProfileArgs
import com.obledex.app.core.components.navigator.ShareTournamentArgs
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.components.snackbar.SnackbarManager
import com.obledex.app.core.utils.EloClock
import com.obledex.app.core.utils.isToday
import com.obledex.app.core.utils.limit
import com.obledex.app.core.utils.lerp
import com.obledex.app.feature.events.R as Res
import com.obledex.app.feature.tournament.domain.models.Tournament
import com.obledex.app.feature.tournament.domain.models.TournamentProgress
import com.obledex.app.feature.tournament.domain.models.buyIn
import com.obledex.app.feature.tournament.domain.models.entrancePrice
import com.obledex.app.feature.tournament.ui.tournament.viewmodel.TournamentEvent
import com.obledex.app.feature.tournament.ui.tournament.viewmodel.TournamentScheduleState
import com.obledex.app.feature.tournament.ui.tournament.viewmodel.TournamentScheduleState.Active
import com.obledex.app.feature.tournament.ui.tournament.viewmodel.TournamentScheduleState.ActiveJoined
import com.obledex.app.feature.tournament.ui.tournament.viewmodel.TournamentScheduleState.Ended
import com.obledex.app.feature.tournament.ui.tournament.viewmodel.TournamentScheduleState.EndedJoined
import com.obledex.app.feature.tournament.ui.tournament.viewmodel.TournamentScheduleState.Finished
import com.obledex.app.feature.tournament.ui.tournament.viewmodel.TournamentScheduleState.MaxStartsPerRunReached
import com.obledex.app.feature.tournament.ui.tournament.viewmodel.TournamentScheduleState.NotInSchedule
import com.obledex.app.feature.tournament.ui.tournament.viewmodel.TournamentScheduleState.Started
import com.obledex.app.feature.tournament.ui.tournament.viewmodel.TournamentScheduleState.StartedJoined
import com.obledex.app.feature.tournament.ui.tournament.viewmodel.TournamentScheduleState.StartedJoinedNoBatch
import com.obledex.app.feature.tournament.ui.tournament.viewmodel.TournamentScheduleState.StartedMatched
import com.obledex.app.feature.tournament.ui.tournament.viewmodel.TournamentScheduleState.StartedReady
import com.obledex.app.feature.tournament.ui.tournament.viewmodel.TournamentState
import com.obledex.app.feature.tournament.ui.tournament.viewmodel.TournamentViewModel
import com.obledex.app.ui.assets.R.drawable as eloicons
import com.obledex.app.ui.foundation.R.string as eloui

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.koin.compose.koinInject
import kotlin.time.Duration.Companion.milliseconds

/**
 * Entry point that unpacks a TournamentState for the detailed overload below; any missing piece
 * makes it render nothing.
 */
@Composable
fun TournamentFooter(
    state: TournamentState,
    scheduleState: TournamentScheduleState?,
    modifier: Modifier = Modifier,
    onEvent: (TournamentEvent) -> Unit,
    logState: TournamentLogState,
) {
    // While loading or after a load error the footer is empty.
    when (state) {
        is TournamentState.Loading -> {}
        is TournamentState.LoadingError -> {}
        else -> {
            // The early returns leave the composable with no UI, both here and when the actor or
            // tournament below is null.
            if (scheduleState == null) return

            // Progress is passed only when the state is TournamentState.Started; every other state
            // passes null, which later makes the batch price null.
            TournamentFooter(
                state.actor ?: return,
                scheduleState,
                state.tournament ?: return,
                (state as? TournamentState.Started)?.tournamentProgress,
                state.action,
                state.gamePackage,
                modifier,
                onEvent,
                logState,
            )
        }
    }
}

/**
 * Builds the rows of the footer's action sheet. Every row calls onDismissRequest before doing its
 * own work, so the sheet closes first.
 */
@Composable
fun TournamentMenu(
    actorUserId: String,
    tournament: Tournament,
    gamePackage: GamePackage,
    onDismissRequest: () -> Unit,
) {
    // Dependencies come from Koin so callers only pass the tournament, game package and actor id.
    val navigation: EloNavigation = koinInject()
    val clipboardManager = LocalClipboardManager.current
    val context = LocalContext.current
    val snackbarManager: SnackbarManager = koinInject()
    val invitation: Invitation = koinInject()
    val applicationScope: ApplicationScope = koinInject()
    val aiLevels = gamePackage.aiLevels
    // The row for starting a match is added only when the game package has at least one AI level;
    // its dependencies are injected only in that case.
    if (!aiLevels.isNullOrEmpty()) {
        val matchManager: MatchManager = koinInject()
        val gameCardManager: GameCardManager = koinInject()
        // The click lambda is remembered with every value it captures as a key, so a new lambda is
        // built only when one of them changes.
        DropdownMenuItem(
            onClick = remember(applicationScope, gamePackage, actorUserId, matchManager, gameCardManager, navigation, onDismissRequest) {
                {
                    onDismissRequest()
                    // Match creation is suspending work, so it runs in a coroutine on the injected
                    // applicationScope rather than on a scope owned by this composition.
                    applicationScope.launch {
                        createTournamentMatch(gamePackage, actorUserId, matchManager, gameCardManager, navigation)
                    }
                }
            },
            content = ComposableSingletonsTournamentFooterKt.lambda1750573466,
        )
    }
    // Opens the game profile screen for this package; the row shows an info icon and the package
    // name in its label.
    DropdownMenuItem(
        onClick =  remember(navigation, onDismissRequest, gamePackage) {
            {
                onDismissRequest()
                navigation.navigate(ScreenName.GameProfile, GameProfileArgs(gamePackage.id))
            }
        },
    ) {
        Icon(painter = painterResource(eloicons.icon_info_circle), contentDescription = null)
        Text(
            text = stringResource(Res.string.tournament_menu_more_about_game, gamePackage.name),
            modifier = Modifier.padding(start = 20.dp)
        )
    }
    // Opens the manual screen, passing only the package id as the argument.
    DropdownMenuItem(
        onClick = remember(navigation, onDismissRequest, gamePackage) {
            {
                onDismissRequest()
                navigation.navigate(ScreenName.GameManual, gamePackage.id)
            }
        },
        content = ComposableSingletonsTournamentFooterKt.lambda521527742,
    )
    // Copies an invitation link for the tournament; the clipboard, snackbar and context are
    // captured here because they are composition locals or injected values.
    DropdownMenuItem(
        onClick = remember(applicationScope, invitation, tournament, clipboardManager, snackbarManager, context, onDismissRequest) {
            {
                onDismissRequest()
                applicationScope.launch {
                    // The CopyInvitationLink object is built and then invoked inside the
                    // coroutine.
                    CopyInvitationLink(invitation, tournament, clipboardManager, snackbarManager, context)()
                }
            }
        },
        content = ComposableSingletonsTournamentFooterKt.lambda444035075,
    )
}

/**
 * Lays out a row with a "more" icon button on the left, a 15 dp gap, then the caller's content,
 * with 30 dp horizontal padding.
 */
@Composable
private fun TournamentFooterButton(
    user: User,
    tournament: Tournament,
    gamePackage: GamePackage?,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    // Clicking the icon sets sheetState to true, and the menu sets the same visibility state to
    // false to close. If gamePackage is null the sheet opens with no rows.
    val sheetState = showActionSheet { visible ->
        gamePackage?.let { TournamentMenu(user.userId, tournament, it, onDismissRequest = remember(visible) { { visible.value = false } }) }
    }

    Row(
        modifier.padding(horizontal = 30.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The with block makes baseColor and contentColor resolve against the theme colors.
        with(EloTheme.colors) {
            EloIconButton(
                painterResource(eloicons.icon_more),
                colors = EloButtonDefaults.buttonColors(backgroundColor = baseColor, contentColor = contentColor),
                onClick = remember(sheetState) { { sheetState.value = true } },
            )
        }
        Spacer(modifier = Modifier.width(15.dp))
        content()
    }
}

/**
 * Chooses the footer body from the schedule state. Finished and NotInSchedule draw nothing at all,
 * not even the surface; every other state draws an elevated surface with a column at least 90 dp
 * tall.
 */
@Composable
fun TournamentFooter(
    user: User,
    scheduleState: TournamentScheduleState,
    tournament: Tournament,
    progress: TournamentProgress?,
    action: TournamentViewModel.Action?,
    gamePackage: GamePackage?,
    modifier: Modifier = Modifier,
    onEvent: (TournamentEvent) -> Unit,
    logState: TournamentLogState,
) {
    when (scheduleState) {
        Finished -> {}
        NotInSchedule -> {}
        else ->
            EloSurface(modifier = modifier, color = EloTheme.colors.baseColor, elevation = 10.dp) {
                // animateContentSize animates the height change when the schedule state switches
                // between bodies of different size.
                Column(
                    Modifier
                        .defaultMinSize(minHeight = 90.dp)
                        .padding(vertical = 4.dp)
                        .animateContentSize(),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // The inner when also lists Finished and NotInSchedule, so it stays exhaustive
                    // even though the outer when already filtered them out.
                    when (scheduleState) {
                        // Before the actor has joined, in both Active and Started, the body is the
                        // join button next to the menu icon.
                        Active,
                        Started ->
                            TournamentFooterButton(user, tournament, gamePackage) {
                                JoinTournamentButton(user, action, onEvent, tournament, Modifier.fillMaxWidth())
                            }
                        // After joining an active tournament the body shows a joined message and
                        // an invite button that opens the share screen for this tournament id.
                        ActiveJoined -> {
                            Text(
                                text = stringResource(Res.string.tournament_actor_joined),
                                modifier = Modifier.padding(horizontal = 30.dp, vertical = 6.dp),
                                textAlign = TextAlign.Center,
                                style = EloTheme.typography.body2,
                            )

                            // Navigation is injected only in this branch, since only the invite
                            // button uses it.
                            val navigation: EloNavigation = koinInject()

                            TournamentFooterButton(
                                user, tournament, gamePackage,
                                modifier = Modifier.padding(bottom = 6.dp)
                            ) {
                                EloButton(
                                    text = stringResource(Res.string.tournament_invite_friends),
                                    onClick = remember(navigation, tournament) {
                                        {
                                            navigation.navigate(ScreenName.ShareTournament, ShareTournamentArgs(tournament.tournamentId))
                                        }
                                    },
                                    modifier = Modifier.fillMaxWidth(),
                                )
                            }
                        }
                        // In a started tournament the actor has joined, the body shows the newest
                        // log line and a priced button to join the open batch.
                        StartedJoined -> {
                            TournamentStartedFooterLog(logState, modifier = Modifier.fillMaxWidth(), maxLines = 1)

                            // With no progress the price is null. Example: progress null gives
                            // assetPrice null, unavailableJoin false, the "ready" label and an
                            // enabled button.
                            val assetPrice = progress?.let { it.buyIn(tournament) }
                            // An Unavailable asset means the buy-in cannot be paid, which shows
                            // the no-reentry text and disables the button.
                            val unavailableJoin = assetPrice?.asset == Asset.Unavailable
                            if (unavailableJoin) {
                                Text(
                                    text = stringResource(Res.string.tournament_no_reentry_possible),
                                    modifier = Modifier.padding(horizontal = 30.dp, vertical = 4.dp),
                                    textAlign = TextAlign.Center,
                                    style = EloTheme.typography.body2,
                                )
                            }

                            // The "join again" label is used only when a price exists and is
                            // available; a null or unavailable price gives the "ready" label.
                            val batchJoinText =
                                if (assetPrice != null && assetPrice.asset != Asset.Unavailable)
                                    stringResource(Res.string.tournament_open_batch_join_again)
                                else stringResource(Res.string.tournament_open_batch_ready)

                            // The top padding drops to 0 dp when the no-reentry text is shown
                            // above, because that text already has 4 dp of vertical padding.
                            ButtonWithPrice(
                                batchJoinText,
                                assetPrice,
                                Modifier
                                    .fillMaxWidth()
                                    .padding(
                                        start = 30.dp,
                                        top = if (unavailableJoin) 0.dp else 6.dp,
                                        end = 30.dp
                                    ),
                                spinning = action == TournamentViewModel.Action.Joining,
                                enabled = assetPrice?.asset != Asset.Unavailable,
                                onClick = remember(logState, onEvent) {
                                    {
                                        // The log entry is added before the event is sent, so the
                                        // log shows the joining line at once, whatever the event
                                        // handler does next.
                                        logState.addLogEntry(TournamentLogEntry.ActorJoiningBatch)
                                        onEvent(TournamentEvent.JoinTournamentBatch)
                                    }
                                },
                            )
                        }
                        // In these three started states there is no button, only the two-line
                        // animated log.
                        StartedReady,
                        StartedMatched,
                        StartedJoinedNoBatch ->
                            TournamentStartedFooterLog(logState)
                        // Ended shows a fixed message; EndedJoined below shows a different message
                        // for an actor who had joined.
                        Ended -> Text(
                            text = stringResource(Res.string.tournament_ended),
                            modifier = Modifier.padding(horizontal = 30.dp),
                            textAlign = TextAlign.Center,
                            style = EloTheme.typography.body2,
                        )
                        EndedJoined -> Text(
                            text = stringResource(Res.string.tournament_ended_actor_joined),
                            modifier = Modifier.padding(horizontal = 30.dp),
                            textAlign = TextAlign.Center,
                            style = EloTheme.typography.body2,
                        )
                        // When the current time from EloClock falls on the same day as the
                        // tournament end date, the last-day text is chosen instead of the general
                        // one.
                        MaxStartsPerRunReached -> Text(
                            text = stringResource(
                                if (EloClock.now().isToday(tournament.endDate))
                                    Res.string.tournament_max_starts_per_run_reached_last_day
                                else Res.string.tournament_max_starts_per_run_reached,
                            ),
                            modifier = Modifier.padding(horizontal = 30.dp),
                            textAlign = TextAlign.Center,
                            style = EloTheme.typography.body2,
                        )
                        Finished,
                        NotInSchedule,
                        -> {}
                    }
                }
            }
    }
}

/**
 * Adapts the view-model action and event callback to the public join button: it spins while the
 * action is Joining and sends JoinTournament on click.
 */
@Composable
private fun JoinTournamentButton(
    user: User,
    action: TournamentViewModel.Action?,
    onEvent: (TournamentEvent) -> Unit,
    tournament: Tournament,
    modifier: Modifier = Modifier
) {
    JoinTournamentButton(
        user = user,
        tournament = tournament,
        modifier = modifier,
        isJoining = action == TournamentViewModel.Action.Joining,
        onClick = remember(onEvent) { { onEvent(TournamentEvent.JoinTournament) } }
    )
}

/**
 * Priced join button. The label says "join for free" when the tournament has no entrance price,
 * and "join" otherwise.
 */
@Composable
fun JoinTournamentButton(
    user: User,
    tournament: Tournament,
    modifier: Modifier = Modifier,
    isJoining: Boolean = false,
    onClick: () -> Unit
) {
    // The price is recomputed only when one of the remember keys changes, not on every
    // recomposition.
    val assetPrice = remember(tournament.entrancePrice, user) { tournament.entrancePrice() }
    ButtonWithPrice(
        label = stringResource(if (assetPrice == null) Res.string.tournament_join_for_free else Res.string.tournament_join),
        assetPrice = assetPrice,
        modifier = modifier,
        spinning = isJoining,
        onClick = onClick
    )
}

/**
 * Shows the tournament log. With maxLines equal to 1 it is a static single row of the first entry;
 * any other value uses the animated log.
 */
@Composable
private fun TournamentStartedFooterLog(
    logState: TournamentLogState,
    modifier: Modifier = Modifier,
    maxLines: Int = 2,
) {
    val typography = EloTheme.typography
    val colors = EloTheme.colors

    if (maxLines == 1) {
        Column(modifier.padding(horizontal = 15.dp), Arrangement.Center, Alignment.CenterHorizontally) {
            // With no entries the column stays empty; only the first entry is shown, cut with an
            // ellipsis.
            if (logState.entries.isNotEmpty()) {
                Text(
                    logState.entries.first().format(),
                    color = colors.contentColor,
                    textAlign = TextAlign.Center,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = maxLines,
                    style = typography.body2,
                )
            }
        }
    } else {
        // AnimatedLog is called without maxLines, so it uses its own default of 2.
        AnimatedLog(logState, modifier, typography, colors)
    }
}

/**
 * Shows up to maxLines log rows in a fixed-height scrolling column. The newest row sits at the
 * bottom at full size, and older rows fade and shrink.
 */
@Composable
private fun AnimatedLog(
    logState: TournamentLogState,
    modifier: Modifier,
    typography: EloTypography,
    colors: EloColors,
    maxLines: Int = 2
) {
    // The scroll state is driven only by the effect below, which scrolls to maxValue after each
    // append.
    val scrollState = rememberScrollState()
    // With maxLines of 2 the column is 42 dp tall, so while a third row is present the content
    // overflows and can scroll.
    val itemHeight = 21.dp
    // Keyed on nothing, so items is filled only once from the entries taken through
    // limit(maxLines). It is reversed so the oldest row comes first, because entries holds the
    // newest entry first; after that only the effect changes items.
    val items = remember {
        mutableStateListOf<TournamentLogEntry>().apply {
            addAll(logState.entries.limit(maxLines).asReversed())
        }
    }
    // Append new entries one at a time, scroll to the newest and drop the oldest once more than maxLines are shown.
    LaunchedEffect(logState.entries.firstOrNull()) {
        // Only entries newer than the last row in items are added, one at a time, so each gets its own 250 ms
        // pause and 1000 ms scroll. The effect is keyed on the head of entries, so a newer head
        // cancels this loop mid-way. The next run filters again, so entries that were skipped are
        // still picked up.
        val newest = items.lastOrNull()
        // Example: items [B, C] and entries [E, D, C, B] give takeWhile [E, D], reversed to [D,
        // E], so D is added before E. If items is empty, newest is null, and every entry is taken.
        logState.entries.takeWhile { it != newest }.asReversed().forEach {
            items.add(it)
            delay(250.milliseconds)
            scrollState.animateScrollTo(scrollState.maxValue, animationSpec = tween(durationMillis = 1000))
            if (items.size >= maxLines + 1) items.removeFirstOrNull()
        }
    }
    // The height is fixed at itemHeight times maxLines, so the footer does not grow as rows are
    // added; extra rows are reached only by scrolling.
    Column(
        modifier
            .padding(horizontal = 15.dp)
            .height(itemHeight * maxLines)
            .verticalScroll(scrollState),
        Arrangement.Center,
        Alignment.CenterHorizontally
    ) {
        items.forEachIndexed { index, it ->
            key(it.id) {
                // Only the last row counts as current. It targets 0 with a zero-length tween, so
                // it appears at full alpha and scale at once.
                val isCurrentItem = index == items.size - 1
                val durationMillis = if (isCurrentItem) 0 else 1000
                val animationSpec = tween<Float>(
                    durationMillis = durationMillis,
                    delayMillis = if (isCurrentItem) 0 else 250,
                )
                // The animation starts at its first target. When a newer row is appended, this
                // row's target becomes 1 and it animates over 1000 ms after a 250 ms delay,
                // matching the effect's pause before scrolling. Rows loaded at first composition
                // that are not last start at 1 and do not animate.
                val animationState by animateFloatAsState(
                    targetValue = if (isCurrentItem) 0f else 1f,
                    animationSpec = animationSpec
                )
                Text(
                    text = it.format(),
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(itemHeight)
                        .alpha(lerp(1f, 0.5f, animationState))
                        .scale(lerp(1f, 0.75f, animationState)),
                    color = colors.contentColor,
                    textAlign = TextAlign.Center,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = typography.body2,
                )
            }
        }
    }
}

/**
 * Maps each log entry to its localized text. User-joined entries insert the username, and
 * open-slot entries use a plural resource with count passed both to pick the form and as the
 * format argument.
 */
@Composable
private fun TournamentLogEntry.format() =
    when (this) {
        TournamentLogEntry.ActorJoiningBatch ->
            stringResource(Res.string.tournament_log_actor_joining_batch)
        TournamentLogEntry.FirstBatch ->
            stringResource(Res.string.tournament_log_first_batch)
        TournamentLogEntry.NewBatchActorTransferred ->
            stringResource(Res.string.tournament_log_new_batch_actor_transferred)
        TournamentLogEntry.NewBatch ->
            stringResource(Res.string.tournament_log_new_batch)
        is TournamentLogEntry.UserJoinedBatch ->
            stringResource(Res.string.tournament_log_user_joined_batch, user.username)
        TournamentLogEntry.BatchClosing ->
            stringResource(Res.string.tournament_log_batch_closing)
        is TournamentLogEntry.OpenBatchSlots ->
            quantityStringResource(Res.plurals.tournament_log_open_batch_slots, count, count)
        TournamentLogEntry.BatchClosedActorMatched ->
            stringResource(Res.string.tournament_log_batch_closed_actor_matched)
        TournamentLogEntry.BatchClosedActorNotJoined ->
            stringResource(Res.string.tournament_log_batch_closed_actor_not_joined)
        TournamentLogEntry.BatchClosedActorNotMatched ->
            stringResource(Res.string.tournament_log_batch_closed_actor_not_matched)
    }

/**
 * Shared by every ranking badge so the badge background has 2 dp rounded corners.
 */
private val RankingShape = RoundedCornerShape(2.dp)

/**
 * Small label for a user's rank, such as "#3", a "new" badge or a blank space.
 */
@Composable
fun UserRankingBadge(
    ranking: Int?,
    topTenPercent: Boolean,
    isNew: Boolean,
    modifier: Modifier = Modifier,
    textStyle: TextStyle = EloTheme.typography.overlineBold,
) {
    val colors = EloTheme.colors
    // The checks run in order, so rank 1 to 3 win over topTenPercent and isNew. Example: ranking 4
    // with topTenPercent true gives the top-ten colors, and ranking null with isNew true gives the
    // theme's online color. Otherwise the background is Color.Unspecified with the theme content
    // color.
    val (textColor, containerColor) =
        when {
            ranking == 1 -> Color(0xFF3A3A3A) to Color(0xFFFDD136)
            ranking == 2 -> Color.White to Color(0xFF90AFB4)
            ranking == 3 -> Color.White to Color(0xFFF27A3E)
            topTenPercent -> Color.White to Color(0xFFAA7F5A)
            isNew -> Color.White to colors.onlineColor
            else -> colors.contentColor to Color.Unspecified
        }
    Text(
        when {
            // The "#" prefix is added outside the integer string resource. With no ranking and not
            // new, a single space is shown so the badge keeps one line of height.
            ranking != null -> "#" + stringResource(eloui.integer_label, ranking)
            isNew -> stringResource(Res.string.tournament_new_user_badge_label)
            else -> " "
        },
        modifier
            .background(containerColor, RankingShape)
            .padding(horizontal = 6.dp),
        color = textColor,
        textAlign = TextAlign.Center,
        overflow = TextOverflow.Ellipsis,
        maxLines = 1,
        style = textStyle,
    )
}

/**
 * Passes every argument unchanged to the billing module's ButtonWithPrice, with label passed as
 * its text.
 */
@Composable
fun ButtonWithPrice(
        label: String,
        assetPrice: AssetPrice?,
        modifier: Modifier = Modifier,
        spinning: Boolean = false,
        enabled: Boolean = true,
        onClick: () -> Unit
) {
    com.obledex.app.billing.ui.common.ButtonWithPrice(
        text = label,
        assetPrice = assetPrice,
        modifier = modifier,
        spinning = spinning,
        enabled = enabled,
        onClick = onClick,
    )
}
