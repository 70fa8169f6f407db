/*
 * Draws the top header of a tournament screen in Jetpack Compose. The header stacks a status-bar
 * strip, a game package stripe, a three-part row and, for a player who is taking part, a divider
 * and a ranking row. The three-part row holds a language flag and player count, centered headline
 * and subline text, and help and chat buttons. TournamentHeader works out the next schedule window
 * once with nextSchedule(now, true) and passes that same pair to HeaderText, headline, Subline and
 * Badge, so all of them judge the same start and end. The back button and the live badge are
 * emitted after the Column inside the EloSurface content, so they are drawn over the header. All
 * text follows the passed-in `now`, except the live countdown, which reads EloClock itself once
 * per second.
 */
package com.obledex.app.feature.tournament.ui.tournament.ui

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.windowInsetsTopHeight
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.rememberAsyncImagePainter
import com.obledex.app.compose.ui.EloButtonColors
import com.obledex.app.compose.ui.EloButtonDefaults
import com.obledex.app.compose.ui.EloColors
import com.obledex.app.compose.ui.EloIconButton
import com.obledex.app.compose.ui.EloSurface
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.EloTypography
import com.obledex.app.compose.ui.dialog.showDialog
import com.obledex.app.compose.ui.gamepackage.GamePackageStripe
import com.obledex.app.core.android.coil.CropTransformation
import com.obledex.app.core.application.asActionViewIntent
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.group.Group
import com.obledex.app.core.business.group.GroupType
import com.obledex.app.core.business.language.LanguageRepository
import com.obledex.app.core.business.user.User
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.utils.EloClock
import com.obledex.app.core.utils.epochDay
import com.obledex.app.core.utils.epochMillis
import com.obledex.app.core.utils.isToday
import com.obledex.app.core.utils.isTomorrow
import com.obledex.app.feature.events.R
import com.obledex.app.feature.tournament.TournamentModule
import com.obledex.app.feature.tournament.domain.models.Tournament
import com.obledex.app.feature.tournament.domain.models.TournamentLeaderboardEntry
import com.obledex.app.feature.tournament.domain.models.TournamentProgress
import com.obledex.app.feature.tournament.domain.models.displayDay
import com.obledex.app.feature.tournament.domain.models.isAllDay
import com.obledex.app.feature.tournament.domain.models.isLive
import com.obledex.app.feature.tournament.domain.models.isStarted
import com.obledex.app.feature.tournament.domain.models.nextSchedule
import com.obledex.app.feature.tournament.ui.tournament.viewmodel.TournamentEvent
import com.obledex.app.feature.tournament.ui.tournament.viewmodel.TournamentScheduleState
import com.obledex.app.feature.tournament.ui.tournament.viewmodel.TournamentState
import com.obledex.app.feature.tournament.ui.tournaments.ui.LiveBadge
import com.obledex.app.feature.tournament.ui.tournaments.ui.TournamentPlayerCount
import com.obledex.app.ui.assets.R as AssetsR
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import org.koin.compose.koinInject
import org.threeten.bp.ZonedDateTime
import java.util.Locale
import kotlin.time.Duration.Companion.seconds

/**
 * Every data parameter is nullable, so the header can render while the tournament, user, entry,
 * progress or game package is still missing. Each child composable falls back to empty text, a
 * Spacer or a disabled button in those cases. `state` drives the started and finished flags, while
 * `scheduleState` drives the headline and subline wording.
 */
@Composable
internal fun TournamentHeader(
    user: User?,
    entry: TournamentLeaderboardEntry?,
    tournament: Tournament?,
    progress: TournamentProgress?,
    gp: GamePackage?,
    hasUnreadMessages: Boolean,
    now: ZonedDateTime,
    onEvent: (TournamentEvent) -> Unit,
    state: TournamentState,
    scheduleState: TournamentScheduleState?,
    modifier: Modifier = Modifier
) {
    val typography = EloTheme.typography
    // The pair is read as (window start, window end) by every consumer below. It is null when
    // there is no tournament, which makes the headline blank and makes Subline and Badge draw
    // nothing.
    val nextSchedule = tournament?.nextSchedule(now, true)
    val colors = EloTheme.colors
    val context = LocalContext.current
    val navigation = koinInject<EloNavigation>()
    val buttonColors = EloButtonDefaults.secondaryButtonColors()
    val isStarted = state is TournamentState.Started
    val isFinished = state is TournamentState.Finished

    EloSurface(modifier = modifier, elevation = 10.dp, color = Color.Unspecified) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
        ) {
            // This box is exactly as tall as the status bar inset and uses the game package
            // background color when there is one. That keeps the color behind the system icons
            // continuous with the stripe below. Without a game package it uses the base color.
            Box(
                Modifier
                    .fillMaxWidth()
                    .windowInsetsTopHeight(WindowInsets.statusBars)
                    .background(if (gp != null) Color(gp.backgroundColor) else colors.baseColor)
            )

            GamePackageStripe(
                gp,
                Modifier
                    .height(68.dp)
                    .fillMaxSize(),
                colors.baseColor,
                CropTransformation.TOP_CENTER,
            )

            // IntrinsicSize.Min sets the row height to its tallest child's minimum intrinsic
            // height, with at least 60dp. This lets the center column's fillMaxHeight and
            // Arrangement.Center center the text vertically.
            Row(
                Modifier
                    .fillMaxWidth()
                    .defaultMinSize(minHeight = 60.dp)
                    .height(IntrinsicSize.Min)
                    .background(colors.baseColor),
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.Center,
            ) {
                // This slot and the ActionButtons row both take weight(1f), so the side parts get
                // equal widths and the unweighted text column stays centered in the row.
                HeaderLanguageAndPlayerCount(
                    tournament = tournament,
                    user = user,
                    modifier = Modifier
                        .weight(1f)
                        .padding(top = 12.dp)
                )

                Column(
                    modifier = Modifier
                        .fillMaxHeight(),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.Center,
                ) {
                    HeaderText(
                        tournament = tournament,
                        time = now,
                        state = scheduleState,
                        pair = nextSchedule,
                        typography = typography,
                        colors = colors
                    )
                }

                ActionButtons(
                    user = user,
                    tournament = tournament,
                    context = context,
                    colors = buttonColors,
                    time = now,
                    progress = progress,
                    navigation = navigation,
                    hasUnreadMessages = hasUnreadMessages,
                    eloColors = colors
                )
            }

            // The ranking shows only while the tournament is not finished and both a user and a
            // game package exist. One of three further things must also hold: the user has a
            // leaderboard entry, the screen state is Started, or `now` has reached the tournament
            // start date.
            if (tournament != null && !tournament.finished && (entry != null || isStarted || (!tournament.finished && now >= tournament.startDate)) && user != null && gp != null) {
                Divider(
                    modifier = Modifier.fillMaxWidth(),
                    color = colors.neutralColor,
                    thickness = 1.dp
                )
                // enteredTopTen is computed only when an entry exists. Without one it is false,
                // and leaderboardEntry is passed as null.
                ActorRanking(
                    tournament = tournament,
                    user = user,
                    leaderboardEntry = entry,
                    backgroundColor = colors.baseColor,
                    isFinished = isFinished,
                    gamePackage = gp,
                    enteredTopTen = entry != null && tournament.enteredTopTen(entry.rank),
                )
            }
        }

        // statusBarsPadding pushes the button below the status bar, and its 9dp start padding
        // aligns it with the header edge. Because it comes after the Column, it sits on top of the
        // stripe.
        BackButton(
            onEvent = onEvent,
            colors = buttonColors
        )

        Badge(
            isStarted = isStarted,
            tournament = tournament,
            nextSchedule = nextSchedule,
            time = now,
            progress = progress,
            context = context
        )
    }
}

/**
 * Sends HandleBack through the screen's event callback and does no navigation by itself.
 */
@Composable
private fun BackButton(
    onEvent: (TournamentEvent) -> Unit,
    colors: com.obledex.app.compose.ui.EloButtonColors
) {
    EloIconButton(
        painter = painterResource(AssetsR.drawable.icon_arrow_back),
        onClick = { onEvent(TournamentEvent.HandleBack) },
        modifier = Modifier
            .statusBarsPadding()
            .padding(start = 9.dp)
            .size(36.dp),
        colors = colors,
        elevation = EloButtonDefaults.iconButtonElevation,
    )
}

/**
 * Shows a live badge centered at the top of the surface, 54dp below the status bar. The badge
 * shows only while the tournament is live for the current schedule window.
 */
@Composable
private fun BoxScope.Badge(
    isStarted: Boolean,
    tournament: Tournament?,
    nextSchedule: Pair<ZonedDateTime, ZonedDateTime>?,
    time: ZonedDateTime,
    progress: TournamentProgress?,
    context: Context
) {
    // All three inputs must be present and the state must be Started before isLive is consulted.
    // This is what makes the `!!` on nextSchedule in the producer below safe to reach.
    val isLiveTournament =
        isStarted && tournament != null && nextSchedule != null && tournament.isLive(
            now = time,
            progress = progress,
            schedule = nextSchedule
        )
    if (isLiveTournament) {
        val live = stringResource(R.string.tournaments_live)
        // The badge starts with the plain "live" label. The producer has no keys, so it keeps the
        // window end it captured on first composition for as long as the badge stays composed, and
        // it is cancelled when the badge leaves.
        val liveHeaderText: String by produceState(live) {
            // Show the countdown only during the last ten minutes
            delay((nextSchedule!!.second.toEpochSecond() - 10 * 60 - EloClock.currentTimeMillis() / 1000).seconds)
            // If fewer than ten minutes remain when the producer starts, the computed delay is
            // zero or negative and returns at once, so the countdown begins immediately. For
            // example, a window ending at 18:00 and seen at 17:45 waits five minutes first.
            while (isActive) {
                // Seconds left until the window end, using whole epoch seconds on both sides.
                val remainingTime = nextSchedule.second.toEpochSecond() - EloClock.currentTimeMillis() / 1000
                // Once the end has passed, the loop stops and the last countdown text stays on the
                // badge.
                if (remainingTime < 0) {
                    break
                }
                // The remaining seconds are split into minutes and seconds. For example, 125
                // seconds becomes 2 and 5.
                value = context.getString(R.string.tournament_remaining_time, remainingTime / 60, remainingTime % 60)

                delay(1.seconds)
            }
        }
        LiveBadge(
            modifier = Modifier
                .align(Alignment.TopCenter)
                .statusBarsPadding()
                .padding(top = 54.dp),
            label = liveHeaderText
        )
    }
}

/**
 * A right-aligned row holding the help button and the chat button with its unread marker. Its
 * weight(1f) mirrors the language slot on the left.
 */
@Composable
private fun RowScope.ActionButtons(
    user: User?,
    tournament: Tournament?,
    context: Context,
    colors: com.obledex.app.compose.ui.EloButtonColors,
    time: ZonedDateTime,
    progress: TournamentProgress?,
    navigation: EloNavigation,
    hasUnreadMessages: Boolean,
    eloColors: EloColors
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .weight(1f)
            .padding(top = 12.dp, end = 6.dp, bottom = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.End,
    ) {
        // Opens the tournament help page in an external viewer, using the "tournament" section and
        // the user's default language. The language is null when there is no user.
        EloIconButton(
            painter = painterResource(AssetsR.drawable.icon_faq),
            onClick = {
                context.startActivity(
                    TournamentModule.tournamentHelpUrl(
                        language = user?.defaultLanguage,
                        section = "tournament"
                    ).asActionViewIntent()
                )
            },
            modifier = Modifier
                .size(36.dp),
            colors = colors,
            elevation = EloButtonDefaults.iconButtonElevation,
        )
        // A fixed 36dp box lets the unread dot be placed at the chat button's top-right corner
        // without changing the row layout.
        Box(
            modifier = Modifier
                .padding(start = 6.dp)
                .size(36.dp),
            contentAlignment = Alignment.TopStart,
        ) {
            val isDialogShown = showDialog { }
            EloIconButton(
                painter = painterResource(AssetsR.drawable.icon_chat),
                onClick = {
                    tournament?.tournamentId?.let { id ->
                        val enabled = true
                        if (enabled) {
                            // Each tournament has a public group chat whose key is "tournament:"
                            // followed by the tournament id.
                            navigation.navigate(
                                screenName = ScreenName.GroupChat,
                                args = Group.Key(
                                    GroupType.Public,
                                    "tournament:" + id
                                )
                            )
                        } else {
                            isDialogShown.value = true
                        }
                    }
                },
                modifier = Modifier
                    .size(36.dp)
                    .then(Modifier),
                colors = colors,
                elevation = EloButtonDefaults.iconButtonElevation,
                enabled = tournament != null,
            )
            // A 9dp dot in the primary color marks unread chat messages.
            if (hasUnreadMessages) {
                Box(
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .size(9.dp)
                        .background(eloColors.primaryColor, CircleShape)
                )
            }
        }
    }
}

/**
 * Fills the left slot with a language flag and a player count. It draws nothing in that slot when
 * neither applies.
 */
@Composable
private fun HeaderLanguageAndPlayerCount(
    tournament: Tournament?,
    user: User?,
    modifier: Modifier = Modifier
) {
    val language = tournament?.language
    // The row appears when the tournament language is set and differs from the user's default
    // language, or when the player count is anything other than 2. A two-player tournament in the
    // user's own language therefore shows no row.
    if (tournament != null && ((user != null && !language.isNullOrEmpty() && user.defaultLanguage != language) || tournament.playerCount != 2)) {
        Row(
            modifier = modifier
                .padding(start = 6.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            if (user != null && !language.isNullOrEmpty() && user.defaultLanguage != language) {
                val languageRepository = koinInject<LanguageRepository>()
                // Only the single tournament language is looked up, and the flag URI of the first
                // mapped language is loaded asynchronously with Coil.
                val painter = rememberAsyncImagePainter(languageRepository.mapLanguages(listOf(language)).first().flagUri)
                Image(
                    painter = painter,
                    contentDescription = null,
                    contentScale = ContentScale.Crop,
                    modifier = Modifier
                        .size(30.dp)
                        .padding(5.dp)
                        .clip(RoundedCornerShape(6.dp))
                )
            }
            // Two players is the case that shows no count badge. Any other count, including 1, is
            // shown.
            if (tournament.playerCount != 2) {
                TournamentPlayerCount(tournament.playerCount)
            }
        }
    } else {
        // The Spacer still carries the weighted modifier, so the empty slot keeps its width and
        // the center text stays centered.
        Spacer(modifier)
    }
}

/**
 * Stacks up to three lines in the center column: a promotion, the headline and the subline. The
 * promotion goes above the headline when the headline has text, and below the blank headline
 * otherwise, so it never ends up under an empty line.
 */
@Composable
private fun HeaderText(
    tournament: Tournament?,
    time: ZonedDateTime,
    state: TournamentScheduleState?,
    pair: Pair<ZonedDateTime, ZonedDateTime>?,
    typography: EloTypography,
    colors: EloColors,
) {
    val context = LocalContext.current
    val isSinglePlayer = tournament != null && tournament.playerCount == 1
    // A promotion localized for the device language comes first. Otherwise single-player
    // tournaments fall back to the daily riddle text, and other tournaments get no promotion. The
    // value is recomputed only when the localizations or the single-player flag change.
    val promotion = remember(tournament?.localizations, isSinglePlayer) {
        tournament?.localization(Locale.getDefault().language)?.promotion
            ?: if (isSinglePlayer)
                context.getString(R.string.tournament_daily_riddle)
            else
                null
    }
    val headline = headline(tournament, time, state, pair)
    if (promotion != null && headline.isNotEmpty()) {
        Promotion(promotion, typography, colors)
    }
    Text(
        text = headline,
        style = typography.caption,
    )
    if (promotion != null && headline.isEmpty()) {
        Promotion(promotion, typography, colors)
    }
    Subline(time, pair, tournament, state)
}

@Composable
private fun Promotion(
    promotion: String,
    typography: EloTypography,
    colors: EloColors,
) {
    // A single line that ends in an ellipsis, so a long promotion cannot push the headline and
    // subline out of the header.
    Text(
        text = promotion,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
        style = typography.button,
        color = colors.contentColor,
    )
}

/**
 * Finished, Ended and EndedJoined all count as ended for the headline.
 */
private fun TournamentScheduleState.isEnded() =
    this == TournamentScheduleState.Finished
            || this == TournamentScheduleState.Ended
            || this == TournamentScheduleState.EndedJoined

/**
 * Picks the headline from the schedule state and the next window. An ended state gives a finished
 * text, with a separate wording for single-player tournaments. When the state, tournament or pair
 * is missing, the result is an empty string.
 */
@Composable
private fun headline(
    tournament: Tournament?,
    time: ZonedDateTime,
    state: TournamentScheduleState?,
    pair: Pair<ZonedDateTime, ZonedDateTime>?,
): String {
    val headline =
        when {
            state != null && state.isEnded() -> {
                if (tournament != null && tournament.playerCount == 1) {
                    stringResource(R.string.tournament_finished_single_player)
                } else {
                    stringResource(R.string.tournament_finished)
                }
            }

            state != null && tournament != null && pair != null -> {
                // Once the window has started the headline is blank, and the subline carries the
                // timing.
                if (pair.isStarted(time)) {
                    ""
                } else if (tournament.durationInDays > 1) {
                    // A multi-day tournament shows its length and start before it begins, and a
                    // "day n of m" text afterwards, with n taken from displayDay.
                    if (time < tournament.startDate) {
                        stringResource(R.string.tournament_multiday_starts_at, tournament.durationInDays, tournament.startDate.epochMillis)
                    } else {
                        stringResource(R.string.tournament_day_n_of_m, tournament.displayDay(time), tournament.durationInDays)
                    }
                } else if (pair.first.isToday(time)) {
                    stringResource(R.string.tournament_starts_today, pair.first.epochMillis)
                } else if (pair.first.isTomorrow(time)) {
                    stringResource(R.string.tournament_starts_tomorrow, pair.first.epochMillis)
                } else if (pair.first.isAfter(time)) {
                    stringResource(R.string.tournament_starts_at, pair.first.epochMillis)
                } else {
                    ""
                }
            }

            else -> ""
        }
    return headline
}

/**
 * Shows one line, or two lines for running multi-day tournaments, about when matches can be
 * played. The line turns to a warning color near or after the window end.
 */
@Composable
private fun Subline(
    time: ZonedDateTime,
    pair: Pair<ZonedDateTime, ZonedDateTime>?,
    tournament: Tournament?,
    scheduleState: TournamentScheduleState?
) {
    // Only the Finished state hides the subline. A missing pair or tournament also leaves it out.
    if (scheduleState != TournamentScheduleState.Finished) {
        if (pair == null || tournament == null) return
        val duration = tournament.durationInDays
        // Whole minutes left in the window, truncated by integer division. For example, 9 minutes
        // 30 seconds gives 9. The value is negative once the end has passed.
        val diffInMinutes = (pair.second.toEpochSecond() - time.toEpochSecond()) / 60
        val dailySchedule = tournament.dailySchedule
        val content =
            when {
                // This check comes first, so a closed window always reads as "no longer possible",
                // whatever the tournament length.
                time.isAfter(pair.second) -> {
                    stringResource(R.string.tournament_subline_create_match_no_longer_possible)
                }

                // A multi-day tournament that has started, and whose current window has opened,
                // gets a day label plus a line for the daily times.
                duration > 1 && time >= tournament.startDate && time >= pair.first -> {
                    val currentDay = tournament.displayDay(now = time)
                    buildString {
                        append(
                            if (time < tournament.startDate) {
                                stringResource(
                                    R.string.tournament_multiday_starts_at,
                                    tournament.durationInDays,
                                    tournament.startDate.epochMillis
                                )
                            } else if (time.epochDay == tournament.endDate.epochDay) {
                                stringResource(R.string.tournaments_last_day)
                            } else {
                                stringResource(
                                    R.string.tournament_day_n_of_m,
                                    currentDay,
                                    duration
                                )
                            }
                        )
                        // With no daily schedule, or an all-day one, the second line says play is
                        // possible all day. Otherwise it shows the daily start and end times.
                        if (dailySchedule == null || dailySchedule.isAllDay()) {
                            append("\n")
                            append(stringResource(R.string.tournament_subline_single_player_all_day))
                        } else {
                            append("\n")
                            append(
                                stringResource(
                                    R.string.tournament_schedule,
                                    dailySchedule.first.epochMillis,
                                    dailySchedule.second.epochMillis
                                )
                            )
                        }
                    }
                }

                // Outside the running multi-day case, a fixed daily schedule takes priority over
                // the window times.
                dailySchedule != null && !dailySchedule.isAllDay() -> {
                    stringResource(
                        R.string.tournament_schedule,
                        dailySchedule.first.epochMillis,
                        dailySchedule.second.epochMillis
                    )
                }

                // Before the window opens, only its end is shown. Seconds times 1000 gives the
                // same millisecond unit as epochMillis.
                time < pair.first -> {
                    stringResource(
                        R.string.tournament_ends_at,
                        pair.second.toEpochSecond() * 1000
                    )
                }

                else -> {
                    // Once the window is open, both its start and its end are shown, converted to
                    // milliseconds.
                    stringResource(R.string.tournament_subline_match_startable_until,
                        pair.first.toEpochSecond() * 1000,
                        pair.second.toEpochSecond() * 1000)
                }
            }
        Text(
            text = content,
            style = EloTheme.typography.caption,
            color = if (time.isAfter(pair.second) || diffInMinutes <= 10) {
                EloTheme.colors.warningColor2
            } else {
                EloTheme.colors.contentColor
            },
            textAlign = TextAlign.Center,
        )
    }
}
