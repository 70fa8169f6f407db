/*
 * Renders the tournament trophies screen by observing a bloc's state. It shows a loading indicator
 * until the state is loaded, then a lazy list with a headline followed by one header and one
 * wrapped row of achievement tiles per non-empty group. Tapping a tile that has a trophy sets a
 * remembered boolean, so rememberTrophyDetailsDialog composes a dialog holding
 * TournamentTrophyDetails. Both of that dialog's buttons clear the flag, and the rankings button
 * also navigates to the tournament screen through the injected navigation.
 */
package com.obledex.app.feature.tournament.ui.trophies

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.EloButton
import com.obledex.app.compose.ui.EloTextButton
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.ListDivider
import com.obledex.app.compose.ui.Loading
import com.obledex.app.compose.ui.clickableNoIndication
import com.obledex.app.compose.ui.dialog.EloDialog
import com.obledex.app.compose.ui.navigation.viewModel
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.TournamentArgs
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.utils.epochMillis
import com.obledex.app.feature.events.R
import com.obledex.app.feature.tournament.domain.models.TournamentAchievement
import com.obledex.app.feature.tournament.domain.models.TournamentAchievementGrouping
import com.obledex.app.feature.tournament.domain.models.TournamentAchievementSelector
import com.obledex.app.feature.tournament.domain.models.Trophy
import com.obledex.app.feature.tournament.ui.achievements.TournamentAchievement
import com.obledex.app.feature.tournament.ui.common.TournamentTrophy
import com.obledex.app.feature.tournament.ui.trophies.TournamentTrophiesBloc.State
import com.obledex.app.ui.assets.R as AssetsR
import com.obledex.app.ui.foundation.R as FoundationR

import org.koin.compose.koinInject
import org.threeten.bp.ZonedDateTime

/**
 * Screen entry point; all content comes from the bloc state, and nothing here sends events back to
 * the bloc.
 */
@Composable
internal fun TournamentTrophies() {

    val bloc = viewModel<TournamentTrophiesBloc>()
    // Seeding collection with currentState makes the first frame reflect the bloc's present state
    // rather than a separate default.
    val state by bloc.collectAsState(bloc.currentState)
    val dispatcher = remember(bloc) { bloc::add }

    // Binding the delegated state to a local val lets the is-check smart-cast it to State.Loaded
    // inside the branch.
    when (val localState = state) {
        State.Loading -> {
            Loading()
        }
        is State.Loaded -> LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(top = 45.dp, bottom = 30.dp)
        ) {

            item {

                // Comparing userIds picks the first-person headline when the viewer is looking at
                // their own trophies; otherwise the headline names the other user's username.
                val text = if (localState.actor.userId == localState.user.userId) {
                    stringResource(
                        R.string.tournament_trophies_headline_actor
                    )
                } else {
                    stringResource(
                        R.string.tournament_trophies_headline,
                        localState.user.username
                    )
                }

                Text(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = 15.dp, end = 15.dp, bottom = 30.dp),
                    text = text,
                    color = EloTheme.colors.contentColor,
                    textAlign = TextAlign.Center,
                    style = EloTheme.typography.subtitle1
                )

            }

            // Group items are appended after the headline item, so the headline always stays first
            // in the list.
            achievementItems(
                selector = localState.selector,
                grouping = localState.grouping,
                achievementsList = localState.achievements
            )

        }
    }
}

/**
 * Header text for a group: ByGame dividers show the game package name, and every other divider
 * variant formats its timestamp, as epoch millis, into a date string.
 */
@Composable
private fun Divider(
    divider: TournamentTrophiesBloc.Divider,
    modifier: Modifier = Modifier
) {

    val text = when (divider) {
        is TournamentTrophiesBloc.Divider.ByGame -> {
            divider.gamePackage.name
        }
        else -> {
            stringResource(
                R.string.finished_tournaments_date_divider,
                divider.timestamp.epochMillis
            )
        }
    }

    ListDivider(
        modifier = modifier,
        text = text
    )

}

/**
 * Adds two lazy items per group, a header and a FlowRow of tiles, so each group scrolls as two
 * units. For example, groups with 2, 0 and 5 achievements produce four items.
 */
private fun LazyListScope.achievementItems(
    selector: TournamentAchievementSelector,
    grouping: TournamentAchievementGrouping,
    achievementsList: List<Pair<TournamentTrophiesBloc.Divider, List<TournamentAchievement>>>
) {
    achievementsList.forEach { (divider, achievements) ->

        if (achievements.isEmpty()) {
            // Acts as a continue, so an empty group adds neither its header nor an empty row.
            return@forEach
        }

        item {
            Divider(
                divider = divider,
                modifier = Modifier.fillMaxWidth()
            )
        }

        item {

            FlowRow(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 6.dp, bottom = 12.dp),
                horizontalArrangement = Arrangement.spacedBy(
                    space = 12.dp,
                    alignment = Alignment.CenterHorizontally
                )
            ) {

                // Dialog state is remembered per tile by its position inside this loop, so each
                // tile owns its own open flag.
                achievements.forEach { achievement ->

                    val opened = rememberTrophyDetailsDialog(
                        achievement = achievement
                    )

                    // The full package name is needed because a domain model with the same simple
                    // name is also imported. The tile is clickable only when it has a trophy.
                    // Custom trophy images are turned off only for a non-Regular selector combined
                    // with ByMonth grouping.
                    com.obledex.app.feature.tournament.ui.achievements.TournamentAchievement(
                        achievement = achievement,
                        modifier = Modifier
                            .padding(bottom = 12.dp)
                            .width(88.dp)
                            .clickableNoIndication(
                                enabled = achievement.trophy != null,
                                onClick = {
                                    opened.value = true
                                }
                            ),
                        label = achievement.gamePackage.name,
                        withCustomTrophyImage = (
                            selector == TournamentAchievementSelector.Regular ||
                            grouping != TournamentAchievementGrouping.ByMonth
                        )
                    )

                }

            }

        }

    }
}

/**
 * Returns a flag the caller sets to true to open the dialog. The dialog is composed only while the
 * flag is true, and dismissing it or pressing either button sets it back to false.
 */
@Composable
fun rememberTrophyDetailsDialog(achievement: TournamentAchievement): MutableState<Boolean> {

    val opened = remember {
        mutableStateOf(false)
    }

    if (opened.value) {
        // Remembering the lambda keeps the same instance across recompositions while the dialog
        // stays open.
        val onDismissRequest = remember {
            {
                opened.value = false
            }
        }
        EloDialog(
            onDismissRequest = onDismissRequest
        ) {

            // Rank is passed only for Regular achievements, so other kinds fall through to the
            // count or check display. The Trophy.EnteredTopTen fallback covers a null trophy;
            // tiles in this file open the dialog only when a trophy is present.
            TournamentTrophyDetails(
                tournamentId = achievement.tournamentId,
                rank = (achievement as? TournamentAchievement.Regular)?.rank,
                gamePackage = achievement.gamePackage,
                modifier = Modifier.fillMaxWidth(),
                trophy = achievement.trophy ?: Trophy.EnteredTopTen,
                timestamp = achievement.timestamp,
                count = achievement.count,
                onClick = remember {
                    {
                        opened.value = false
                    }
                }
            )

        }
    }

    return opened
}

/**
 * Detail card showing the trophy image, a rank, count or check marker, the date and game line, and
 * buttons for opening rankings or closing.
 */
@Composable
fun TournamentTrophyDetails(
    tournamentId: String,
    rank: Int?,
    gamePackage: GamePackage,
    trophy: Trophy,
    timestamp: ZonedDateTime,
    count: Int,
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {

    val typography = EloTheme.typography
    val colors = EloTheme.colors

    Column(
        modifier = modifier
            .padding(horizontal = 15.dp, vertical = 20.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {

        TournamentTrophy(
            tournamentId = tournamentId,
            trophy = trophy,
            gamePackage = gamePackage,
            modifier = Modifier
                .size(140.dp),
        )

        // The branches are checked in order: a rank wins over a count, and a count is shown only
        // above one. For example, a null rank with count 3 shows "3x", while a null rank with
        // count 1 shows the check icon.
        when {
            rank != null -> Text(
                text = "#${stringResource(FoundationR.string.integer_label, rank)}",
                modifier = Modifier
                    .padding(top = 15.dp),
                color = colors.contentColor,
                style = typography.h6
            )
            count > 1 -> Text(
                text = "${stringResource(FoundationR.string.integer_label, count)}x",
                modifier = Modifier
                    .padding(top = 15.dp),
                color = colors.contentColor,
                style = typography.h6
            )
            else -> Icon(
                painter = painterResource(AssetsR.drawable.icon_check),
                contentDescription = null,
                modifier = Modifier
                    .size(30.dp),
                tint = EloTheme.colors.contentColor
            )
        }

        // The timestamp is passed as epoch millis, so the string resource does the date formatting
        // alongside the game package name.
        Text(
            text = stringResource(
                R.string.tournament_trophy_timestamp,
                timestamp.epochMillis,
                gamePackage.name
            ),
            modifier = Modifier
                .padding(horizontal = 15.dp),
            color = colors.neutralDarkColor,
            textAlign = TextAlign.Center,
            style = typography.body2
        )

        // Navigation is resolved from Koin at composition time rather than passed in by the
        // caller.
        val navigation = koinInject<EloNavigation>()
        // The click lambda is remembered with navigation, onClick and tournamentId as keys, so a
        // change in any of them builds a fresh lambda instead of reusing stale values.
        EloButton(
            text = stringResource(R.string.tournament_trophy_rankings),
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 15.dp, top = 20.dp, end = 15.dp),
            onClick = remember(navigation, onClick, tournamentId) {
                {
                    // Calling onClick first closes the dialog, when the card is used from
                    // rememberTrophyDetailsDialog, before moving to the tournament screen.
                    onClick()
                    navigation.navigate(
                        screenName = ScreenName.Tournament,
                        args = TournamentArgs(tournamentId = tournamentId)
                    )
                }
            }
        )

        // Close reuses the caller's onClick, so closing and the first step of the rankings button
        // behave the same.
        EloTextButton(
            text = stringResource(FoundationR.string.button_label_close),
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 15.dp, top = 12.dp, end = 15.dp),
            color = EloTheme.colors.secondaryColor,
            onClick = onClick
        )

    }

}
