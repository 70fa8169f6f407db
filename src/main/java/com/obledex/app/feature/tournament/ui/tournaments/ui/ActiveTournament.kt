/*
 * Draws a Compose tournament card: the game package background with its icon, name, optional
 * language flag, player count, localized promotion, schedule text and first-place trophy, plus an
 * optional "day N of M" strip, with a live/countdown badge and the actor's avatar overlaid on the
 * corners. StartedTournament computes the next schedule once and hands the same `now` to every
 * time-dependent child, so the badge, the strip and the schedule text all judge time against one
 * instant. The time-based LiveBadge turns a start time into a countdown string or null and passes
 * it to the label-based LiveBadge, which shows the "live" text when the label is null. The
 * AbstractTournament overload of TournamentsDayNOfM unwraps `tournament.tournament` and delegates
 * to the Tournament overload.
 */
package com.obledex.app.feature.tournament.ui.tournaments.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.LocalContentColor
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.GameIcon
import com.obledex.app.compose.ui.UserAvatar
import com.obledex.app.compose.ui.badge
import com.obledex.app.compose.ui.gamepackage.GamePackageBackground
import com.obledex.app.compose.ui.language.LanguageFlag
import com.obledex.app.core.business.user.User
import com.obledex.app.core.utils.epochMillis
import com.obledex.app.core.utils.isToday
import com.obledex.app.feature.events.R
import com.obledex.app.feature.tournament.domain.models.AbstractTournament
import com.obledex.app.feature.tournament.domain.models.RegularTournament
import com.obledex.app.feature.tournament.domain.models.Tournament
import com.obledex.app.feature.tournament.domain.models.displayDay
import com.obledex.app.feature.tournament.domain.models.isStarted
import com.obledex.app.feature.tournament.domain.models.nextSchedule
import com.obledex.app.feature.tournament.domain.models.Trophy
import com.obledex.app.feature.tournament.ui.common.TournamentTrophy
import com.obledex.app.ui.assets.R as AssetsR
import com.obledex.app.ui.foundation.R as FoundationR

import java.util.Locale

import kotlin.time.Duration

import org.threeten.bp.ZonedDateTime

/**
 * Builds the card from `tournament.tournament.nextSchedule(now, true)`, whose `first` and `second`
 * are the start and end times used for the schedule text and the badge. When there is no schedule,
 * the card falls back to `startDate` and shows no badge.
 */
@Composable
internal fun StartedTournament(
    actor: User,
    tournament: RegularTournament,
    modifier: Modifier = Modifier,
    now: ZonedDateTime,
) {
    val gamePackage = tournament.gamePackage
    val schedule = tournament.tournament.nextSchedule(now, true)
    val hasActorJoined = tournament.actorJoined
    val typography = EloTheme.typography

    // With no schedule this is false, so the badge condition below depends only on the schedule
    // being non-null.
    val started = schedule?.isStarted(now) ?: false

    Box(modifier = modifier) {
        // The inner Box takes its height from its content (IntrinsicSize.Min), so the fillMaxSize
        // background matches the content. The clip is applied only here, so the badges in the
        // outer Box can overhang the rounded shape through their negative offsets.
        Box(
            modifier = Modifier
                .height(IntrinsicSize.Min)
                .clip(TournamentDefaults.tournamentPackageShape)
        ) {
            GamePackageBackground(
                gamePackage = gamePackage,
                modifier = Modifier.fillMaxSize(),
            )

            // Material Text and Icon read LocalContentColor when no color is given, so the content
            // below takes the package's text color unless it sets its own.
            CompositionLocalProvider(
                LocalContentColor provides Color(gamePackage.textColor)
            ) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 6.dp, vertical = 6.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        GameIcon(
                            url = gamePackage.iconUrl,
                            modifier = Modifier.size(50.dp)
                        )

                        Column(
                            modifier = Modifier
                                .padding(start = 12.dp)
                                .weight(1f),
                        ) {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Text(
                                    text = gamePackage.name,
                                    style = typography.subtitle1,
                                    overflow = TextOverflow.Ellipsis,
                                    maxLines = 1,
                                )
                                // The flag appears only when the tournament has a non-empty
                                // language that differs from the actor's default. The `!!` depends
                                // on this same check.
                                if (!tournament.language.isNullOrEmpty() && actor.defaultLanguage != tournament.language) {
                                    LanguageFlag(
                                        language = tournament.language!!,
                                        cornerSize = 4.dp,
                                        modifier = Modifier
                                            .padding(start = 4.dp, bottom = 2.dp)
                                            .size(20.dp)
                                    )
                                }

                                val playerCount = tournament.playerCount
                                // The count pill is hidden for 2 or fewer players, so a 2-player
                                // tournament shows none and a 3-player one shows "3".
                                if (playerCount > 2) {
                                    PlayerCount(
                                        playerCount = playerCount,
                                        modifier = Modifier.padding(start = 4.dp)
                                    )
                                }
                            }

                            // The localization is chosen by the device locale's language code, not
                            // the actor's language. The promotion line is left out when the lookup
                            // or `promotion` is null.
                            tournament.localization(Locale.getDefault().language)
                                ?.promotion
                                ?.let {
                                    Text(
                                        text = it,
                                        style = typography.body2,
                                        overflow = TextOverflow.Ellipsis,
                                        maxLines = 1,
                                    )
                                }

                            // With a schedule, the resource gets the start and end as epoch
                            // millis. Otherwise it gets only the tournament's start date.
                            val startDuration = if (schedule != null) {
                                stringResource(R.string.tournaments_schedule,
                                    schedule.first.epochMillis,
                                    schedule.second.epochMillis)
                            } else {
                                stringResource(R.string.tournaments_begins_at, tournament.startDate.epochMillis,)
                            }
                            Text(text = startDuration, style = typography.body2)
                        }

                        TournamentTrophy(
                            tournament = tournament.tournament,
                            trophy = Trophy.FirstPlace,
                            gamePackage = gamePackage,
                            modifier = Modifier
                                .padding(start = 6.dp)
                                .size(50.dp),
                        )
                    }

                    // This checks the tournament's own `schedule` property, not the local
                    // `schedule` computed above, and shows the strip only for tournaments longer
                    // than one day.
                    if (tournament.schedule != null && tournament.tournament.durationInDays > 1) {
                        TournamentsDayNOfM(
                            tournament = tournament,
                            now = now
                        )
                    }
                }
            }
        }

        // A badge appears when the schedule has started, or when it starts later today. For
        // example, a start at 18:00 today seen at 15:00 gives a countdown. The time-based
        // LiveBadge also returns early unless the start is today, so a started schedule that began
        // on an earlier day shows no badge.
        if (schedule != null && (started || (schedule.first.isToday(now) && now < schedule.first))) {
            LiveBadge(
                now = now,
                startDate = schedule.first,
                modifier = Modifier
                    .align(Alignment.TopStart)
                    .offset(x = -4.dp, y = -5.dp),
                textStyle = typography.overlineBold,
            )
        }

        // The joined avatar sits at the top-end corner, mirroring the badge's offset on the
        // opposite side.
        if (hasActorJoined) {
            ActorJoined(
                actorUser = actor,
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .offset(x = 4.dp, y = -5.dp)
            )
        }
    }
}

@Composable
internal fun TournamentsDayNOfM(
    tournament: AbstractTournament,
    now: ZonedDateTime,
    modifier: Modifier = Modifier,
    textStyle: TextStyle = EloTheme.typography.caption,
) {
    TournamentsDayNOfM(tournament.tournament, now, modifier, textStyle)
}

@Composable
internal fun TournamentsDayNOfM(
    tournament: Tournament,
    now: ZonedDateTime,
    modifier: Modifier = Modifier,
    textStyle: TextStyle = EloTheme.typography.caption,
) {
    // A translucent black strip with white text keeps the label readable over any package
    // background.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .background(Color.Black.copy(alpha = 0.4f)),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.Top
    ) {
        // The `when` picks the text from the day index that `displayDay` returns. At 0 or below,
        // the text names the start date. With index 1 of a 1-day tournament it reads "only today".
        // When the index equals the duration, as in 5 of 5, it reads "last day". Otherwise it
        // shows both numbers, as in 2 of 5.
        val dayNOfM = tournament.displayDay(now)
        val dayOfM = tournament.durationInDays

        val dayNOfMText = when {
            dayNOfM <= 0 -> {
                stringResource(
                    R.string.tournaments_day_n_of_m_not_started,
                    tournament.startDate.epochMillis
                )
            }
            dayNOfM == dayOfM && dayOfM == 1 -> {
                stringResource(R.string.tournaments_only_today)
            }
            dayNOfM == dayOfM -> {
                stringResource(R.string.tournaments_last_day)
            }
            else -> {
                stringResource(R.string.tournaments_day_n_of_m, dayNOfM, dayOfM)
            }
        }

        Text(
            text = dayNOfMText,
            modifier = Modifier.padding(vertical = 2.dp),
            color = Color.White,
            style = textStyle,
        )
    }
}

@Composable
private fun PlayerCount(playerCount: Int, modifier: Modifier = Modifier) {
    // The clip comes before the background so the background is drawn with rounded corners. The
    // padding comes after it so the padding is inside the pill.
    Row(
        modifier = modifier
            .clip(RoundedCornerShape(4.dp))
            .background(EloTheme.colors.baseColor)
            .padding(horizontal = 4.dp, vertical = 1.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        PlayerCount2(playerCount)
    }
}

/**
 * The icon and text are emitted straight into the caller's layout with no container of their own,
 * so they sit side by side only because PlayerCount wraps them in a Row.
 */
@Composable
private fun PlayerCount2(playerCount: Int) {
    // The icon has no content description because the number beside it carries the information.
    Icon(
        painter = painterResource(AssetsR.drawable.icon_friends_filled),
        contentDescription = null,
        modifier = Modifier.size(10.dp),
        tint = EloTheme.colors.contentColor,
    )
    Text(
        text = stringResource(FoundationR.string.integer_label, playerCount),
        modifier = Modifier.padding(start = 4.dp),
        color = EloTheme.colors.contentColor,
        style = EloTheme.typography.overlineBold,
    )
}

// Shown only on the start day: a countdown before the start, the "live" label afterwards.
@Composable
internal fun LiveBadge(
    now: ZonedDateTime,
    startDate: ZonedDateTime,
    modifier: Modifier = Modifier,
    textStyle: TextStyle = EloTheme.typography.button,
) {
    // This guard lets callers pass any start time, with nothing emitted unless it falls on the
    // same day as `now`.
    if (!startDate.isToday(now))
        return

    // This is the whole-second gap to the start, split into hours, minutes and seconds. For
    // example, 3725 seconds gives 1, 2 and 5. Because of the same-day guard, the hours stay below
    // 24.
    val duration = startDate.toEpochSecond() - now.toEpochSecond()
    // At or after the start the label is null, so the label-based overload shows its "live" text.
    // The badge color also switches from contentColor to warningColor2.
    val counter = if (duration > 0) {
        stringResource(R.string.tournaments_countdown, duration / 3600, (duration / 60) % 60, duration % 60)
    } else {
        null
    }
    val countdownColor = if (duration > 0) {
        EloTheme.colors.contentColor
    } else {
        EloTheme.colors.warningColor2
    }

    LiveBadge(
        modifier = modifier,
        label = counter,
        badgeColor = countdownColor,
        textStyle = textStyle,
    )
}

@Composable
internal fun CountdownBadge(
    countdown: Duration,
    modifier: Modifier = Modifier,
    textStyle: TextStyle = EloTheme.typography.button,
) {
    // `inWholeSeconds` drops any fraction of a second. The value is split the same way as in the
    // time-based LiveBadge, but with no same-day check and no fallback to "live".
    val duration = countdown.inWholeSeconds
    val counter = stringResource(R.string.tournaments_countdown, duration / 3600, (duration / 60) % 60, duration % 60)

    Text(
        text = counter,
        modifier = modifier.badge(EloTheme.colors.contentColor)
            .padding(horizontal = 10.dp, vertical = 4.dp),
        color = EloTheme.colors.baseColor,
        style = textStyle,
    )
}

@Composable
internal fun LiveBadge(
    modifier: Modifier = Modifier,
    textStyle: TextStyle = EloTheme.typography.button,
    label: String? = null,
    color: Color = EloTheme.colors.baseColor,
    badgeColor: Color = EloTheme.colors.warningColor2,
) {
    // A null label shows the localized "live" text. Callers that pass a countdown string show that
    // string instead.
    val label = label ?: stringResource(R.string.tournaments_live)

    Text(
        text = label,
        modifier = modifier.badge(badgeColor, 2.dp, color)
            .padding(horizontal = 10.dp, vertical = 4.dp),
        color = color,
        style = textStyle,
    )
}

@Composable
internal fun ActorJoined(
    actorUser: User,
    modifier: Modifier = Modifier,
) {
    // The avatar is a fixed 25dp with a 2dp border in the base color, so it stays distinct when
    // drawn over the card's corner.
    UserAvatar(
        user = actorUser,
        modifier = modifier.size(25.dp),
        false,
        borderWidth = 2.dp,
        borderColor = EloTheme.colors.baseColor,
    )
}
