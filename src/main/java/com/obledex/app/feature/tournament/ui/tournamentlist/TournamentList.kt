/*
 * Renders a tournament calendar as a lazy list. The top-level composable obtains a
 * TournamentListViewModel, collects its state, and shows a loading indicator until a Loaded state
 * arrives. The loaded list puts upcoming days first and finished days after. Each section gets a
 * keyed header, and a divider appears only when both sections have days. Every day is a row with a
 * fixed date column on the left and a column of tournament cards on the right, and tapping a card
 * navigates to the tournament screen with its id. All cards share one framed base that draws the
 * game package background, tints content with the package text color, and overlays the actor's
 * avatar when the actor has joined.
 */
package com.obledex.app.feature.tournament.ui.tournamentlist

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.LocalContentColor
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.Avatar
import com.obledex.app.compose.ui.avatarUrl
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.GameIcon
import com.obledex.app.compose.ui.Loading
import com.obledex.app.compose.ui.toSpanStyle
import com.obledex.app.compose.ui.gamepackage.GamePackageBackground
import com.obledex.app.compose.ui.language.LanguageFlag
import com.obledex.app.compose.ui.navigation.LocalViewModel
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationViewModel
import com.obledex.app.core.components.navigator.TournamentArgs
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.utils.epochMillis
import com.obledex.app.feature.events.R
import com.obledex.app.feature.tournament.domain.models.Tournament
import com.obledex.app.feature.tournament.domain.models.TournamentAchievement
import com.obledex.app.feature.tournament.ui.common.TournamentTrophy
import com.obledex.app.feature.tournament.ui.tournamentlist.TournamentListViewModel.State
import com.obledex.app.feature.tournament.ui.tournaments.ui.TournamentDefaults
import com.obledex.app.feature.tournament.ui.tournaments.ui.TournamentPlayerCount
import com.obledex.app.feature.tournament.ui.tournaments.ui.TournamentsDayNOfM

import java.util.Locale

import org.koin.compose.koinInject
import org.koin.core.context.GlobalContext
import org.threeten.bp.ZonedDateTime

@Composable
fun TournamentList() {
    val parameters = emptyArray<Any?>()
    // Fetched from Koin's global container on every composition; its controller state is read only
    // when the composition supplies no view model.
    val navigation: EloNavigation = GlobalContext.get().get()
    val localViewModel = LocalViewModel.current
    // Resolve the view model from the composition or from the current navigation entry
    val viewModel = remember(parameters) {
        // The composition-local view model takes precedence and the current screen's view model is
        // the fallback; if both are null, requireNotNull throws IllegalArgumentException with a
        // message naming the current screen, which prints as null when there is no current screen.
        val owner = localViewModel ?: navigation.navigatorController.state.value.currentScreen?.viewModel
        requireNotNull(owner) {
            "no view model associated with screen ${navigation.navigatorController.state.value.currentScreen?.name}"
        }
        // An owner that already is a TournamentListViewModel is used as is; any other owner is
        // cast to NavigationViewModel, so a different type fails with ClassCastException, and the
        // child view model is looked up by class with the empty parameter array spread as its
        // arguments.
        if (owner is TournamentListViewModel) {
            owner
        } else {
            (owner as NavigationViewModel).getViewModel(TournamentListViewModel::class, *parameters) as TournamentListViewModel
        }
    }

    // Delegated to the state flow, so each new emission recomposes this function and the when
    // below switches between the loading indicator and the list.
    val state by viewModel.state.collectAsState()

    val handleEvent = remember(viewModel) { viewModel::handleEvent }

    when (state) {
        is State.Loading -> {
            Loading()
        }
        is State.Loaded -> {
            // A delegated property cannot be smart-cast, so the Loaded branch casts explicitly;
            // the list is given the whole available size.
            TournamentListLoaded(state as State.Loaded, Modifier.fillMaxSize())
        }
    }
}

@Composable
private fun TournamentListLoaded(state: State.Loaded, modifier: Modifier) {
    // Injected once for the list and handed to every day row, so each card's click handler can
    // navigate.
    val navigation: EloNavigation = koinInject()
    // Gives 30 dp of padding above and below the content and 15 dp between every item, headers and
    // divider included.
    LazyColumn(
        modifier,
        contentPadding = PaddingValues(vertical = 30.dp),
        verticalArrangement = Arrangement.spacedBy(15.dp)
    ) {
        if (state.upcoming.isNotEmpty()) {
            // Header items use fixed string keys, so they keep their identity while the day items
            // around them change.
            item(key = "upcoming_header", content = `ComposableSingletons$TournamentListKt`.`lambda$-1018641016`)
        }
        state.upcoming.forEach { day ->
            item(key = "upcoming:day${day.day}") {
                UpcomingCalendarDay(
                    actorAvatarUrl = avatarUrl(state.actor),
                    actorLanguage = state.actor.defaultLanguage,
                    day = day,
                    navigation = navigation
                )
            }
        }
        // With one section empty, neither the divider nor that section's header is emitted; with
        // both empty, the list has no items at all.
        if (state.upcoming.isNotEmpty() && state.finished.isNotEmpty()) {
            item(key = "divider", content = `ComposableSingletons$TournamentListKt`.`lambda$-2046802703`)
        }
        if (state.finished.isNotEmpty()) {
            item(key = "finished_header", content = `ComposableSingletons$TournamentListKt`.`lambda$-23303152`)
        }
        state.finished.forEach { day ->
            item(key = "finished:day${day.day}") {
                FinishedCalendarDay(
                    actorAvatarUrl = avatarUrl(state.actor),
                    day = day,
                    navigation = navigation
                )
            }
        }
    }
}

@Composable
private fun UpcomingCalendarDay(
    actorAvatarUrl: String,
    actorLanguage: String,
    day: CalendarDay,
    navigation: EloNavigation,
    modifier: Modifier = Modifier
) {
    CalendarDay(
        day.date,
        modifier,
        content = {
            day.tournaments.forEach { tournament ->
                if (tournament.tournament.durationInDays > 1) {
                    MultiDayTournament(
                        time = day.date,
                        actorAvatarUrl = actorAvatarUrl,
                        tournament = tournament,
                        actorLanguage = actorLanguage,
                        modifier = Modifier
                            .padding(end = 20.dp)
                            .clickable {
                                // Padding comes before clickable, so the 20 dp end gap lies
                                // outside the click target; only the tournament id is passed as
                                // the navigation argument.
                                navigation.navigate(ScreenName.Tournament, TournamentArgs(tournament.tournament.tournamentId))
                            }
                    )
                } else {
                    SingleDayTournament(
                        actorAvatarUrl = actorAvatarUrl,
                        tournament = tournament,
                        actorLanguage = actorLanguage,
                        modifier = Modifier
                            .padding(end = 20.dp)
                            .clickable {
                                navigation.navigate(ScreenName.Tournament, TournamentArgs(tournament.tournament.tournamentId))
                            }
                    )
                }
            }
        }
    )
}

@Composable
private fun FinishedCalendarDay(
    actorAvatarUrl: String,
    day: CalendarDayFinished,
    navigation: EloNavigation,
    modifier: Modifier = Modifier
) {
    // Setting showMonthName switches the small label above the day number to the month resource;
    // upcoming rows keep the default day-name resource.
    CalendarDay(
        day.date,
        modifier,
        showMonthName = true,
        content = {
            day.tournaments.forEach { tournament ->
                val tournament_ = tournament.tournament
                // Every finished tournament uses the compact icon card, whatever its duration,
                // with rank and trophy content supplied here.
                val gp = tournament.gamePackage
                CalendarDayTournament(
                    actorAvatarUrl = actorAvatarUrl,
                    tournament = tournament_,
                    gp = gp,
                    modifier = Modifier
                        .padding(end = 20.dp)
                        .clickable {
                            navigation.navigate(ScreenName.Tournament, TournamentArgs(tournament.tournament.tournamentId))
                        }
                ) {
                    // The weight lets the name and participant count take the free width, which
                    // pushes the rank and trophy to the card's end.
                    Column(Modifier.weight(1f)) {
                        Text(
                            text = gp.name,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                            style = EloTheme.typography.button
                        )
                        Text(
                            text = stringResource(
                                R.string.tournaments_n_participants,
                                tournament.tournament.participantCount
                            ),
                            style = EloTheme.typography.caption
                        )
                    }

                    val achievement = tournament.achievement
                    // A Regular achievement supplies the rank; for any other achievement or a null
                    // one, actorRank is used. For example, Regular with rank 3 shows "#3" whatever
                    // actorRank is, while a null achievement with a null actorRank shows no rank
                    // text.
                    val rank = if (achievement is TournamentAchievement.Regular) {
                        achievement.rank
                    } else {
                        tournament.actorRank
                    }

                    if (rank != null) {
                        Text(
                            text = "#" + stringResource(com.obledex.app.ui.foundation.R.string.integer_label, rank),
                            style = EloTheme.typography.subtitle1
                        )
                    }

                    // A non-null trophy also implies a non-null achievement, so its tournamentId
                    // can be read directly; the !! below relies on this same check. Without a
                    // trophy, a 15 dp spacer keeps an end margin in place of the 50 dp trophy.
                    if (achievement?.trophy != null) {
                        TournamentTrophy(
                            achievement.tournamentId,
                            achievement.trophy!!,
                            gp,
                            Modifier
                                .padding(start = 4.dp, end = 2.dp)
                                .size(50.dp),
                            true
                        )
                    } else {
                        Spacer(Modifier.width(15.dp))
                    }
                }
            }
        }
    )
}

@Composable
private fun CalendarDay(
    time: ZonedDateTime,
    modifier: Modifier = Modifier,
    showMonthName: Boolean = false,
    content: @Composable ColumnScope.() -> Unit
) {
    // The date column has a fixed 70 dp width, so the card columns of all rows line up.
    Row(modifier, verticalAlignment = Alignment.Top) {
        Box(Modifier.width(70.dp), contentAlignment = Alignment.TopCenter) {
            val text = buildAnnotatedString {
                // Builds two lines in one Text: a caption-styled label in the neutral color,
                // formatted from time.epochMillis through the chosen resource, then a line break
                // and the day of the month in h5 with the content color.
                withStyle(EloTheme.typography.caption.toSpanStyle(EloTheme.colors.neutralColor)) {
                    append(
                        stringResource(
                            if (showMonthName) R.string.daily_puzzle_month_short_name else R.string.daily_puzzle_day_short_name,
                            time.epochMillis
                        )
                    )
                }
                append("\n")
                withStyle(EloTheme.typography.h5.toSpanStyle(EloTheme.colors.contentColor)) {
                    // dayOfMonth runs from 1 to 31 and is formatted through the shared integer
                    // label resource.
                    append(stringResource(com.obledex.app.ui.foundation.R.string.integer_label, time.dayOfMonth))
                }
            }
            Text(text, textAlign = TextAlign.Center)
        }
        // The weight gives the cards all width left after the 70 dp date column, with 6 dp between
        // cards of the same day.
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            content()
        }
    }
}

@Composable
private fun MultiDayTournament(
    time: ZonedDateTime,
    actorAvatarUrl: String,
    tournament: CalendarDayTournament,
    actorLanguage: String,
    modifier: Modifier = Modifier
) {
    // Multi-day cards use the framed base directly without the game icon, stacking a text row
    // above the full-width day counter.
    AbstractTournament(actorAvatarUrl, tournament.tournament, tournament.gamePackage, modifier) {
        Column(Modifier.fillMaxWidth()) {
            Row(
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 15.dp, vertical = 6.dp),
                verticalAlignment = Alignment.Top
            ) {
                Column(Modifier.weight(1f)) {
                    Text(
                        text = tournament.gamePackage.name,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        style = EloTheme.typography.button
                    )
                    val description =
                        tournament.tournament.localization(Locale.getDefault().language)?.description
                    if (description != null) {
                        Text(
                            text = description,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                            style = EloTheme.typography.caption
                        )
                    }
                }
                // The info column sits at the end of the top-aligned row, after the weighted name
                // column.
                TournamentInfo(actorLanguage, tournament.tournament)
            }
            TournamentsDayNOfM(
                tournament = tournament.tournament,
                now = time,
                modifier = Modifier.fillMaxWidth()
            )
        }
    }
}

@Composable
private fun SingleDayTournament(
    actorAvatarUrl: String,
    tournament: CalendarDayTournament,
    actorLanguage: String,
    modifier: Modifier = Modifier
) {
    // fillMaxWidth is chained after the caller's padding and clickable, so the card fills the
    // width left inside the 20 dp end padding.
    CalendarDayTournament(actorAvatarUrl, tournament.tournament, tournament.gamePackage, modifier.fillMaxWidth()) {
        Column(Modifier.weight(1f)) {
            Text(
                text = tournament.gamePackage.name,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = EloTheme.typography.button
            )
            val description =
                tournament.tournament.localization(Locale.getDefault().language)?.description
            if (description != null) {
                Text(
                    text = description,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = EloTheme.typography.caption
                )
            }
        }
        // align(Top) overrides the icon row's center alignment for the info column only, and the
        // 15 dp end padding keeps it off the card edge.
        TournamentInfo(actorLanguage, tournament.tournament, Modifier
            .align(Alignment.Top)
            .padding(end = 15.dp))
    }
}

@Composable
private fun AbstractTournament(
    actorAvatarUrl: String,
    tournament: Tournament,
    gp: GamePackage,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit
) {
    // The outer Box is left unclipped, so the avatar, offset 5 dp right and 4 dp up, can stick out
    // past the clipped card corner.
    Box(modifier, contentAlignment = Alignment.TopStart) {
        Box(
            Modifier
                .height(IntrinsicSize.Min)
                .clip(TournamentDefaults.tournamentPackageShape), contentAlignment = Alignment.TopStart
        ) {
            GamePackageBackground(gp, Modifier.fillMaxSize())
            // Every Text inside the card inherits the package's text color as its content color,
            // so it stays readable on the package background.
            CompositionLocalProvider(LocalContentColor provides Color(gp.textColor)) {
                content()
            }
        }
        if (tournament.actorJoined) {
            Avatar(
                url = actorAvatarUrl,
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .offset(5.dp, (-4).dp)
                    .size(25.dp)
                    .border(2.dp, EloTheme.colors.baseColor, CircleShape)
            )
        }
    }
}

@Composable
private fun CalendarDayTournament(
    actorAvatarUrl: String,
    tournament: Tournament,
    gp: GamePackage,
    modifier: Modifier = Modifier,
    content: @Composable RowScope.() -> Unit
) {
    AbstractTournament(actorAvatarUrl, tournament, gp, modifier) {
        // Places a 40 dp rounded game icon, with 6 dp start and 12 dp end padding, before the
        // caller's row content; the row centers its children vertically unless they set their own
        // alignment.
        Row(Modifier.padding(vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
            GameIcon(
                url = gp.iconUrl,
                modifier = Modifier.padding(start = 6.dp, end = 12.dp).size(40.dp),
                shape = RoundedCornerShape(6.dp)
            )
            content()
        }
    }
}

@Composable
private fun TournamentInfo(
    actorLanguage: String,
    tournament: Tournament.Regular,
    modifier: Modifier = Modifier
) {
    // A non-null dailySchedule pair supplies the start and end shown; otherwise the tournament's
    // overall start and end dates are used, and both reach the schedule string as epoch millis.
    val (startDate, endDate) = tournament.dailySchedule ?: (tournament.startDate to tournament.endDate)
    Column(modifier, horizontalAlignment = Alignment.End) {
        Text(
            text = stringResource(
                R.string.tournaments_schedule,
                startDate.epochMillis,
                endDate.epochMillis
            ),
            style = EloTheme.typography.caption
        )
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The flag appears only when the tournament has a language and it differs from the
            // actor's default; a null tournament language shows no flag.
            if (tournament.language != null && actorLanguage != tournament.language) {
                LanguageFlag(tournament.language, Modifier.size(18.dp))
            }
            // The player count appears only above 2, so a count of 4 is shown and a count of 2 is
            // not.
            if (tournament.playerCount > 2) {
                TournamentPlayerCount(tournament.playerCount, Modifier.padding(start = 4.dp))
            }
        }
    }
}
