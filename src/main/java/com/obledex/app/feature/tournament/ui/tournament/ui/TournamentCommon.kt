/*
 * Compose UI for the footer of a tournament screen, plus a ranking badge and a priced button used
 * elsewhere. The public TournamentFooter unwraps a TournamentState, derives a
 * TournamentScheduleState and hands plain values to the second TournamentFooter overload, which
 * picks one layout per schedule state. Button clicks leave as TournamentEvent values through
 * onEvent, while overflow-menu items navigate directly or launch work on the injected
 * ApplicationScope. Log messages come from TournamentLogState and appear either as a single static
 * line or as a two-row scrolling list that fades older rows.
 */
package com.obledex.app.feature.tournament.ui.tournament.ui

import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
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
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.EloTypography
import com.obledex.app.compose.ui.TicketBadge
import com.obledex.app.compose.ui.TitleShape
import com.obledex.app.compose.ui.quantityStringResource
import com.obledex.app.compose.ui.showActionSheet
import com.obledex.app.compose.ui.dropdownmenu.DropdownMenuItem
import com.obledex.app.core.application.ApplicationScope
import com.obledex.app.core.business.game.GameCardManager
import com.obledex.app.core.business.game.GameManager
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.invitation.Invitation
import com.obledex.app.core.business.user.User
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.GameProfileArgs
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.components.snackbar.SnackbarManager
import com.obledex.app.core.utils.lerp
import com.obledex.app.core.utils.limit
import com.obledex.app.feature.tournament.R
import com.obledex.app.feature.tournament.domain.models.Tournament
import com.obledex.app.feature.tournament.domain.models.TournamentProgress
import com.obledex.app.feature.tournament.domain.models.entrancePrice
import com.obledex.app.feature.tournament.domain.models.buyIn
import com.obledex.app.feature.tournament.ui.tournament.viewmodel.TournamentEvent
import com.obledex.app.feature.tournament.ui.tournament.viewmodel.TournamentScheduleState
import com.obledex.app.feature.tournament.ui.tournament.viewmodel.TournamentState
import com.obledex.app.feature.tournament.ui.tournament.viewmodel.TournamentViewModel

import kotlin.time.Duration.Companion.milliseconds

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.koin.androidx.compose.get
import org.threeten.bp.ZonedDateTime

/**
 * Rounded background drawn behind the text in UserRankingBadge.
 */
private val RankingShape = RoundedCornerShape(2.dp)

@Composable
fun TournamentFooter(
    state: TournamentState,
    modifier: Modifier = Modifier,
    onEvent: (TournamentEvent) -> Unit,
    now: ZonedDateTime,
    logState: TournamentLogState,
) {
    // Loading and error states draw no footer. Every other state also needs a tournament and an
    // actor, and the footer is dropped if either is null.
    if (state is TournamentState.Loading || state is TournamentState.LoadingError) return

    val tournament = state.tournament ?: return
    val user = state.actor ?: return
    // Only a Started state carries a batch. Otherwise null is passed to
    // TournamentScheduleState.valueOf.
    val batch = if (state is TournamentState.Started) {
        state.tournamentBatch
    } else null

    // Keyed on the state and on now truncated to whole seconds, so the schedule state is
    // recomputed when the state changes or the clock crosses a second boundary. Sub-second changes
    // of now reuse the cached value.
    val tournamentScheduleState = remember(state, now.toEpochSecond()) {
        TournamentScheduleState.valueOf(tournament, user.userId, batch, now)
    }
    // Progress only exists once started. A null value leaves the StartedJoined branch below
    // without a buy-in price.
    val progress = if (state is TournamentState.Started) {
        state.tournamentProgress
    } else null

    // Arguments are positional and must keep the parameter order of the overload declared below.
    TournamentFooter(
        user,
        tournamentScheduleState,
        tournament.tournament,
        progress,
        state.action,
        state.gamePackage,
        modifier,
        onEvent,
        logState,
    )
}

/**
 * Contents of the overflow action sheet. Each item calls onDismissRequest before acting, so the
 * sheet closes before navigation starts or a coroutine is launched.
 */
@Composable
private fun TournamentMenu(
    user: User,
    tournament: Tournament,
    gp: GamePackage,
    onDismissRequest: () -> Unit,
) {
    // Dependencies are resolved through Koin's get during composition.
    val navigation = get<EloNavigation>()
    val clipboardManager = LocalClipboardManager.current
    val context = LocalContext.current
    val snackbarManager = get<SnackbarManager>()
    val invitation = get<Invitation>()
    val scope = get<ApplicationScope>()

    // The AI entry appears only when the game package has at least one AI level. Both null and
    // empty lists hide it.
    if (!gp.aiLevels.isNullOrEmpty()) {
        val gameManager = get<GameManager>()
        val gameCardManager = get<GameCardManager>()
        DropdownMenuItem(onClick = {
            onDismissRequest()
            scope.launch {
                joinAiTournament(gp, user, gameManager, gameCardManager, navigation)
            }
        }) {}
    }

    // Opens the game profile, passing the id wrapped in GameProfileArgs.
    DropdownMenuItem(onClick = {
        onDismissRequest()
        navigation.navigate(ScreenName.GameProfile, GameProfileArgs(gp.id))
    }) {
        Icon(
            painter = painterResource(R.drawable.icon_info_circle),
            contentDescription = null
        )
        Text(
            text = stringResource(R.string.tournament_menu_more_about_game, gp.name),
            modifier = Modifier.padding(start = 20.dp),
        )
    }

    // This destination receives the raw package id instead of a GameProfileArgs wrapper.
    DropdownMenuItem(onClick = {
        onDismissRequest()
        navigation.navigate(ScreenName.GameProfileInfo, gp.id)
    }) {}
    // Clipboard, snackbar manager and context are captured at composition and handed to the
    // suspending copy call inside the launched coroutine.
    DropdownMenuItem(onClick = {
        onDismissRequest()
        scope.launch {
            copyInvitationLink(
                invitation,
                tournament,
                clipboardManager,
                snackbarManager,
                context,
            )
        }
    }) {}
}

/**
 * Builds a row with an overflow icon button followed by the caller's content. The icon sets the
 * action sheet's flag to true, and the menu's onDismissRequest resets it to false. When gp is null
 * the sheet still opens, but without any menu items.
 */
@Composable
private fun TournamentFooterButton(
    user: User,
    tournament: Tournament,
    gp: GamePackage?,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    // showActionSheet returns the state holder that controls whether the sheet is visible. The
    // same holder is passed into the content lambda as state.
    val actionSheet = showActionSheet { state ->
        if (gp != null) {
            TournamentMenu(
                user = user,
                tournament = tournament,
                gp = gp,
                onDismissRequest = { state.value = false },
            )
        }
    }
    Row(
        modifier = modifier.padding(horizontal = 30.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        EloIconButton(
            painter = painterResource(R.drawable.icon_more),
            bgColor = EloTheme.colors.baseColor,
            onClick = { actionSheet.value = true },
            contentColor = EloTheme.colors.contentColor,
        )
        // Fixed gap between the overflow icon and the main button.
        Spacer(modifier = Modifier.width(15.dp))
        content()
    }
}

/**
 * Chooses the footer layout from scheduleState through an if-else chain. Any state not named in
 * the chain gets an empty surface.
 */
@Composable
fun TournamentFooter(
    actor: User,
    scheduleState: TournamentScheduleState,
    tournament: Tournament,
    progress: TournamentProgress?,
    action: TournamentViewModel.Action?,
    gamePackage: GamePackage?,
    modifier: Modifier = Modifier,
    onEvent: (TournamentEvent) -> Unit,
    logState: TournamentLogState,
) {
    // Returning before EloSurface means these states draw not even the elevated background.
    if (scheduleState == TournamentScheduleState.Finished ||
        scheduleState == TournamentScheduleState.NotInSchedule
    ) {
        // Keine Buttons in diesen Fällen.
        return
    }

    // animateContentSize animates the height change when the schedule state switches branches.
    // defaultMinSize keeps the surface at least 88dp tall even for one short line of text.
    EloSurface(
        modifier = modifier,
        color = EloTheme.colors.baseColor,
        elevation = 10.dp,
        content = {
            Column(
                modifier = Modifier
                    .defaultMinSize(minHeight = 88.dp)
                    .padding(horizontal = 0.dp, vertical = 0.dp)
                    .animateContentSize(),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Center,
            ) {
                // The actor has not joined yet, so the join button shows the entrance price next
                // to the overflow menu.
                if (scheduleState == TournamentScheduleState.Active ||
                    scheduleState == TournamentScheduleState.Started) {
                    TournamentFooterButton(
                        actor,
                        tournament,
                        gamePackage,
                        content = {
                            JoinTournamentButton(
                                actor,
                                action,
                                onEvent,
                                tournament,
                            )
                        }
                    )
                } else if (scheduleState == TournamentScheduleState.ActiveJoined) {
                    // After joining an active tournament, a notice is shown above a button that
                    // leads into the tournament.
                    Text(
                        text = stringResource(R.string.tournament_actor_joined),
                        modifier = Modifier.padding(horizontal = 30.dp, vertical = 6.dp),
                        textAlign = TextAlign.Center,
                        style = EloTheme.typography.body2,
                    )
                    // The navigator is resolved here because GoToTournamentButton takes it as an
                    // argument.
                    val navigation = get<EloNavigation>()
                    TournamentFooterButton(
                        actor,
                        tournament,
                        gamePackage,
                        modifier = Modifier.padding(bottom = 6.dp),
                        content = {
                            GoToTournamentButton(navigation, tournament)
                        },
                    )
                } else if (scheduleState == TournamentScheduleState.StartedJoined) {
                    // A single, unanimated log line sits above the re-entry button.
                    TournamentStartedFooterLog(logState, Modifier.fillMaxWidth(), 1)
                    // The buy-in price is derived from the progress. It is null whenever progress
                    // is null.
                    val price = progress?.let { buyIn(it, tournament) }
                    // Only an Unavailable price shows the no-reentry notice. A null price does
                    // not.
                    if (price?.asset == Asset.Unavailable) {
                        Text(
                            text = stringResource(R.string.tournament_no_reentry_possible),
                            modifier = Modifier.padding(horizontal = 30.dp, vertical = 6.dp),
                            textAlign = TextAlign.Center,
                            style = EloTheme.typography.body2,
                        )
                    }
                    // Worked cases: if progress is null, price is null, so the label is "ready",
                    // the button is enabled and no price chip is shown. If the price is
                    // Unavailable, the label is still "ready" but the button is disabled. Only an
                    // available price yields the "join again" label.
                    val text =
                        stringResource(
                            if (price != null && price.asset != Asset.Unavailable) {
                                R.string.tournament_open_batch_join_again
                            } else {
                                R.string.tournament_open_batch_ready
                            }
                        )
                    val spinning = action == TournamentViewModel.Action.Joining
                    // A null price compares unequal to Unavailable, so the button stays enabled
                    // when the price is unknown.
                    val enabled = price?.asset != Asset.Unavailable
                    // This local value shadows the modifier parameter. It applies only to the
                    // button, not to the surface.
                    val modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = 30.dp, end = 30.dp, top = 6.dp)
                        .height(48.dp)
                    // The handler is rebuilt only when logState or onEvent change, so
                    // recompositions reuse the same lambda.
                    val onClick = remember(logState, onEvent) {
                        batchClickHandler(logState, onEvent)
                    }
                    ButtonWithPrice(text, price, modifier, spinning, enabled, onClick)
                } else if (
                    scheduleState == TournamentScheduleState.StartedReady ||
                    scheduleState == TournamentScheduleState.StartedMatched ||
                    scheduleState == TournamentScheduleState.StartedJoinedNoBatch) {
                    // These states show the log with the default of two lines, which routes to
                    // AnimatedLog.
                    TournamentStartedFooterLog(logState)
                } else if (scheduleState == TournamentScheduleState.Ended) {
                    // This branch is for a tournament that ended without the actor.
                    Text(
                        text = stringResource(R.string.tournament_ended),
                        modifier = Modifier.padding(horizontal = 30.dp),
                        textAlign = TextAlign.Center,
                        style = EloTheme.typography.body2,
                    )
                } else if (scheduleState == TournamentScheduleState.EndedJoined) {
                    // This branch is for a tournament that ended with the actor taking part.
                    Text(
                        text = stringResource(R.string.tournament_ended_actor_joined),
                        modifier = Modifier.padding(horizontal = 30.dp),
                        textAlign = TextAlign.Center,
                        style = EloTheme.typography.body2,
                    )
                }
            }
        }
    )
}

/**
 * Shows a join button whose price comes from entrancePrice, cached until tournament.entrancePrice
 * or the user changes. A null price selects the "join for free" label and no price chip. The
 * button spins while the view model action is Joining, and its click sends
 * TournamentEvent.JoinTournament.
 */
@Composable
internal fun JoinTournamentButton(
    user: User,
    action: TournamentViewModel.Action?,
    onEvent: (TournamentEvent) -> Unit,
    tournament: Tournament,
    modifier: Modifier = Modifier,
) {
    val price = remember(tournament.entrancePrice, user) {
        entrancePrice(tournament, user)
    }
    val text = stringResource(
        if (price == null) {
            R.string.tournament_join_for_free
        } else {
            R.string.tournament_join
        }
    )
    val spinning = action == TournamentViewModel.Action.Joining
    // Remembering on onEvent keeps the click lambda stable across recompositions.
    val onClick = remember(onEvent) {
        { onEvent(TournamentEvent.JoinTournament) }
    }
    ButtonWithPrice(text, price, modifier, spinning, onClick = onClick)
}

/**
 * With maxLines equal to 1 it renders only entries[0], the newest entry, as a static ellipsized
 * line. Any other value hands over to AnimatedLog.
 */
@Composable
private fun TournamentStartedFooterLog(
    state: TournamentLogState,
    modifier: Modifier = Modifier,
    maxLines: Int = 2,
) {
    val typography = EloTheme.typography
    val colors = EloTheme.colors
    if (maxLines == 1) {
        // Bei 1 Zeile animieren wir keine Nachrichten.
        Column(
            modifier = modifier.padding(horizontal = 15.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center,
        ) {
            // An empty log yields an empty column that keeps the padding.
            if (state.entries.size > 0) {
                Text(
                    text = formatLogEntry(state.entries[0]),
                    color = colors.contentColor,
                    textAlign = TextAlign.Center,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = typography.body2,
                )
            }
        }
        return
    }
    AnimatedLog(state, modifier, typography, colors)
}

/**
 * Shows log entries in a column that is maxLines rows tall (2 × 21dp = 42dp). Its scroll is
 * disabled for the user and is driven only by the effect below.
 */
@Composable
private fun AnimatedLog(
    state: TournamentLogState,
    modifier: Modifier,
    typography: EloTypography,
    colors: EloColors,
    maxLines: Int = 2,
) {
    val scrollState = rememberScrollState()
    val itemHeight = 21.dp

    // Seeded once from the newest maxLines entries, reversed so that state.entries[0] comes last.
    // Later changes arrive only through the effect below.
    val entries = remember {
        mutableStateListOf<TournamentLogEntry>().apply {
            addAll(state.entries.limit(maxLines).asReversed())
        }
    }

    // The effect restarts whenever the newest entry changes by equality. A restart cancels any
    // loop still waiting in delay or scrolling, and the next run recomputes what is still missing.
    val firstEntry = state.entries.firstOrNull()
    LaunchedEffect(firstEntry) {
        // Reversing yields the missing entries oldest first, so they are appended in chronological
        // order. Membership uses equals, so an entry equal to one already shown is skipped.
        val diff = state.entries.asReversed().filter { it !in entries }
        // Worked case with maxLines 2, shown [A, B] and new entry C: C is appended, giving three
        // rows inside the 42dp column. After 250ms the column scrolls to the bottom over 1000ms,
        // and then A is removed, leaving [B, C].
        for (entry in diff) {
            entries.add(entry)
            delay(250.milliseconds)
            scrollState.animateScrollTo(
                scrollState.maxValue,
                animationSpec = tween(1000),
            )
            if (entries.size >= maxLines + 1) {
                entries.removeFirst()
            }
        }
    }

    Column(
        modifier = modifier.padding(horizontal = 15.dp)
            .height(itemHeight * maxLines)
            .verticalScroll(scrollState, enabled = false),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        // key(entry.id) keeps each row's animation state attached to its entry while rows shift
        // position.
        entries.forEachIndexed { idx, entry ->
            key(entry.id) {
                // The last row is the newest. It snaps to factor 0 with no animation, while older
                // rows animate to factor 1 over 1000ms after a 250ms delay, matching the timing of
                // the effect above.
                val newTextState = idx == entries.size - 1
                val factor by animateFloatAsState(
                    targetValue = if (newTextState) {
                        0f
                    } else {
                        1f
                    },
                    animationSpec = tween(
                        durationMillis = if (newTextState) {
                            0
                        } else {
                            1000
                        },
                        delayMillis = if (newTextState) {
                            0
                        } else {
                            250
                        },
                    ),
                )

                // Alpha runs from 1.0 at factor 0 to 0.5 at factor 1, and scale runs from 1.0 to
                // 0.75.
                Text(
                    text = formatLogEntry(entry),
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(itemHeight)
                        .alpha(lerp(1.0f, 0.5f, factor))
                        .scale(lerp(1.0f, 0.75f, factor)),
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
 * Maps each log entry to a localized string. Being an expression, the when must cover every case,
 * so a new entry kind without a branch fails to compile. For OpenBatchSlots the count is passed
 * twice: once to choose the plural form and once as the format argument.
 */
@Composable
private fun formatLogEntry(entry: TournamentLogEntry): String = when(entry) {
    TournamentLogEntry.ActorJoiningBatch ->
        stringResource(R.string.tournament_log_actor_joining_batch)
    TournamentLogEntry.FirstBatch -> stringResource(R.string.tournament_log_first_batch)
    TournamentLogEntry.NewBatchActorTransferred ->
        stringResource(R.string.tournament_log_new_batch_actor_transferred)
    TournamentLogEntry.NewBatch -> stringResource(R.string.tournament_log_new_batch)
    is TournamentLogEntry.UserJoinedBatch ->
        stringResource(R.string.tournament_log_user_joined_batch, entry.user.username)
    TournamentLogEntry.BatchClosing -> stringResource(R.string.tournament_log_batch_closing)
    is TournamentLogEntry.OpenBatchSlots ->
        quantityStringResource(
            R.plurals.tournament_log_open_batch_slots,
            entry.count,
            entry.count
        )
    TournamentLogEntry.BatchClosedActorMatched ->
        stringResource(R.string.tournament_log_batch_closed_actor_matched)
    TournamentLogEntry.BatchClosedActorNotJoined ->
        stringResource(R.string.tournament_log_batch_closed_actor_not_joined)
    TournamentLogEntry.BatchClosedActorNotMatched ->
        stringResource(R.string.tournament_log_batch_closed_actor_not_matched)
}

/**
 * Ranks 1 to 3 get fixed colour pairs regardless of the flags. Otherwise topTenPercent takes
 * precedence over isNew, and with neither set there is no fill. Example: ranking null with both
 * flags true gives top-ten colours but the "new" label text. Ranking 7 with topTenPercent gives
 * "#7" in white on brown.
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
    val (contentColor, bgColor) = when (ranking) {
        1 -> Color(0xFF3A3A3A) to Color(0xFFFDD136)
        2 -> Color.White to Color(0xFF90AFB4)
        3 -> Color.White to Color(0xFFF27A3E)
        else -> if (topTenPercent) {
            Color.White to Color(0xFFAA7F5A)
        } else if (isNew) {
            Color.White to colors.onlineColor
        } else {
            colors.contentColor to Color.Unspecified
        }
    }
    // Without a ranking and without the new flag, the text is a single space, so the Text still
    // lays out one line.
    val text = if (ranking != null) {
        "#" + stringResource(R.string.integer_label, ranking)
    } else if (isNew) {
        stringResource(R.string.tournament_new_user_badge_label)
    } else {
        " "
    }
    // Background is applied before padding, so the fill also covers the 6dp horizontal padding.
    Text(
        text = text,
        modifier = modifier
            .background(bgColor, RankingShape)
            .padding(horizontal = 6.dp),
        color = contentColor,
        textAlign = TextAlign.Center,
        overflow = TextOverflow.Ellipsis,
        maxLines = 1,
        style = textStyle,
    )
}

/**
 * A button whose label takes all remaining width via weight, with an optional price chip at the
 * end. Only Ticket and Jewel prices draw a chip. A null price and Unavailable show the label
 * alone. Enabled state and spinner come entirely from the caller.
 */
@Composable
fun ButtonWithPrice(
    label: String,
    assetPrice: AssetPrice?,
    modifier: Modifier = Modifier,
    spinning: Boolean = false,
    enabled: Boolean = true,
    onClick: () -> Unit,
) {
    EloButton(
        onClick = onClick,
        modifier = modifier,
        enabled = enabled,
        spinning = spinning,
        contentPadding = PaddingValues(horizontal = 4.dp),
    ) {
        Text(
            text = label,
            modifier = Modifier.weight(1f),
            textAlign = TextAlign.Center,
        )

        if (assetPrice != null) {
            when (assetPrice.asset) {
                // Ticket prices show the amount followed by a ticket badge.
                Asset.Ticket -> {
                    Row(
                        modifier = Modifier
                            .align(Alignment.CenterVertically)
                            .background(
                                EloTheme.colors.baseColor,
                                TitleShape
                            )
                            .padding(start = 10.dp, end = 10.dp, top = 4.dp, bottom = 4.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(
                            stringResource(R.string.integer_label, assetPrice.amount),
                            color = EloTheme.colors.contentColor
                        )
                        TicketBadge(modifier = Modifier.padding(start = 4.dp))
                    }
                }

                // Jewel prices show the amount followed by a 21dp gem icon.
                Asset.Jewel -> {
                    Row(
                        modifier = Modifier
                            .align(Alignment.CenterVertically)
                            .background(
                                EloTheme.colors.baseColor,
                                TitleShape
                            )
                            .padding(start = 10.dp, end = 10.dp, top = 4.dp, bottom = 4.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(
                            stringResource(R.string.integer_label, assetPrice.amount),
                            color = EloTheme.colors.contentColor
                        )
                        // Color.Unspecified leaves the gem drawable in its own colours instead of
                        // tinting it.
                        Icon(
                            painterResource(R.drawable.icon_gem),
                            contentDescription = null,
                            modifier = Modifier
                                .padding(start = 4.dp)
                                .size(21.dp),
                            tint = Color.Unspecified
                        )
                    }
                }

                // Unavailable draws nothing here. The callers handle it by disabling the button or
                // showing a notice.
                Asset.Unavailable -> {}
            }
        }
    }
}
