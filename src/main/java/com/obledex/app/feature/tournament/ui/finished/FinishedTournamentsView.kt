/*
 * Renders the list of finished tournaments as a Compose view driven by the Loading or Loaded state
 * of FinishedTournamentsViewModel. A toolbar with a back button sits above a loading indicator or
 * a lazy list. While building the list, each tournament's end date is compared with the previous
 * tournament's, so the order of state.tournaments decides where date dividers appear. Each
 * tournament becomes one keyed item drawn by FinishedTournament, and tapping it navigates to the
 * tournament screen. The row layers a background image, an optional tinted glow, and a row of
 * icon, texts, rank and trophy.
 */
package com.obledex.app.feature.tournament.ui.finished

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.obledex.app.compose.ui.AbstractBlocComposeView
import com.obledex.app.compose.ui.EloIconButton
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.Loading
import com.obledex.app.compose.ui.Toolbar
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.TournamentArgs
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.utils.EloClock
import com.obledex.app.core.utils.toZonedDateTime
import com.obledex.app.feature.tournament.R
import com.obledex.app.feature.tournament.ui.common.dateDividerIfNeeded
import com.google.accompanist.insets.ProvideWindowInsets
import org.koin.core.context.GlobalContext
import org.threeten.bp.ZonedDateTime
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import com.obledex.app.compose.ui.EloImage
import com.obledex.app.compose.ui.GameIcon
import com.obledex.app.feature.tournament.domain.models.FinishedTournament
import com.obledex.app.feature.tournament.ui.common.TournamentTrophy
import com.obledex.app.feature.tournament.ui.tournaments.ui.TournamentDefaults

/**
 * Binds the view model's State and Event types to the shared compose view base, which calls
 * Content with the current state.
 */
class FinishedTournamentsView(context: Context) :
    AbstractBlocComposeView<FinishedTournamentsViewModel.State, FinishedTournamentsViewModel.Event>(context) {

    /**
     * Redrawn for each new state, so everything below reflects only the state passed in.
     */
    @Composable
    override fun Content(state: FinishedTournamentsViewModel.State) {
        EloTheme {
            // Resolved once from the root Koin scope and kept across recompositions
            val navigation = remember {
                GlobalContext.get().scopeRegistry.rootScope.get<EloNavigation>()
            }

            ProvideWindowInsets {
                Column(modifier = Modifier.fillMaxSize()) {
                    Toolbar(
                        title = {
                            Text(text = stringResource(R.string.finished_tournaments))
                        },
                        navigationIcon = {
                            Box(contentAlignment = Alignment.Center) {
                                // The back button only calls navigation.goBack() and does not
                                // touch the view model.
                                EloIconButton(
                                    painterResource(R.drawable.icon_arrow_back),
                                    Color.Unspecified,
                                    onClick = {
                                        navigation.goBack()
                                    }
                                )
                            }
                        }
                    )

                    // Loading shows only the spinner under the toolbar, while Loaded replaces it
                    // with the list.
                    when (state) {
                        FinishedTournamentsViewModel.State.Loading -> Loading()
                        is FinishedTournamentsViewModel.State.Loaded -> {
                            LazyColumn(
                                modifier = Modifier.fillMaxSize(),
                                contentPadding = PaddingValues(vertical = 20.dp)
                            ) {
                                // Read once per list build, so every divider in one pass is judged
                                // against the same moment.
                                val now = EloClock.currentTimeMillis().toZonedDateTime()
                                // Null for the first tournament, so dateDividerIfNeeded receives
                                // no previous date on the first pass.
                                var previousDate: ZonedDateTime? = null
                                for (tournament in state.tournaments) {
                                    val endDate = tournament.tournament.endDate.toZonedDateTime()

                                    // Called in the list-building scope rather than inside an
                                    // item, before the tournament's own item, so any divider it
                                    // adds lands above that tournament.
                                    dateDividerIfNeeded(
                                        date = endDate,
                                        previousDate = previousDate,
                                        now = now,
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .padding(vertical = 6.dp)
                                    )

                                    // The key wraps the id in literal braces, so an id of 42 gives
                                    // "tournament{42}". Two tournaments with the same id would
                                    // produce duplicate keys, which LazyColumn does not accept.
                                    item(
                                        key = "tournament{${tournament.tournament.tournamentId}}"
                                    ) {
                                        FinishedTournament(
                                            tournament = tournament,
                                            modifier = Modifier
                                                .clickable {
                                                    // Passes only the tournament id, and the destination
                                                    // screen works from that id alone.
                                                    navigation.navigate(
                                                        ScreenName.Tournament,
                                                        TournamentArgs(tournament.tournament.tournamentId)
                                                    )
                                                }
                                                .fillMaxSize()
                                                .padding(vertical = 6.dp)

                                        )
                                    }
                                    // Set after the item so the next iteration compares its end
                                    // date with this one.
                                    previousDate = endDate
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Draws one finished-tournament card, with the rank and trophy rules driven by actorRank and
 * enteredTopTen.
 */
@Composable
internal fun FinishedTournament(
    tournament: FinishedTournament,
    modifier: Modifier = Modifier
) {
    // The package stores its text color as a raw color value, which is wrapped here and shared by
    // every text on the card.
    val textColor = Color(tournament.gamePackage.textColor)
    val typography = EloTheme.typography
    // Copied to a local so the null checks below smart-cast it to a number.
    val actorRank = tournament.actorRank
    // The height is IntrinsicSize.Min with a 64dp floor, so the fillMaxSize background and glow
    // stretch to the row's content height instead of growing without bound.
    Box(
        modifier = modifier
            .padding(horizontal = 20.dp)
            .height(IntrinsicSize.Min)
            .defaultMinSize(minHeight = 64.dp)
            .clip(TournamentDefaults.tournamentPackageShape)
    ) {
        EloImage(
            tournament.gamePackage.backgroundUrl,
            modifier = Modifier.fillMaxSize()
        )

        // Highlight glow for podium finishes and top-ten entries
        if ((actorRank != null && actorRank <= 3) || tournament.enteredTopTen) {
            // FillBounds stretches the glow over the whole clipped card, and the tint comes from
            // the package's highlight color.
            Image(
                modifier = Modifier.fillMaxSize(),
                painter = painterResource(R.drawable.finished_tournament_glow), contentDescription = null,
                contentScale = ContentScale.FillBounds,
                colorFilter = ColorFilter.tint(Color(tournament.gamePackage.journeyHighlightColor))
            )
        }

        Row(
            modifier = Modifier.fillMaxSize(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            GameIcon(
                icon = tournament.gamePackage.iconUrl,
                modifier = Modifier.padding(start = 15.dp).size(40.dp)
            )
            // The weight makes this column take the space left over, which keeps the rank and
            // trophy pinned to the end while a long name is ellipsized.
            Column(
                modifier = Modifier.padding(start = 12.dp).weight(1f),
                verticalArrangement = Arrangement.Center
            ) {
                Text(
                    text = tournament.gamePackage.name,
                    style = typography.subtitle1,
                    color = textColor,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
                // Formats the participant count and the raw end date value into the string
                // resource, not the converted ZonedDateTime.
                Text(
                    text = stringResource(R.string.finished_tournaments_participants_and_date,
                        tournament.tournament.participantCount, tournament.tournament.endDate),
                    style = typography.caption,
                    color = textColor
                )
            }

            // The 20dp end padding is applied only when no trophy follows. For example, rank 7
            // without a top-ten entry shows "#7" with 20dp padding, while rank 2 gets 0dp because
            // a trophy sits next to it.
            if (actorRank != null) {
                Text(
                    text = "#${stringResource(R.string.integer_label, actorRank)}",
                    style = typography.subtitle1,
                    color = textColor,
                    modifier = Modifier.padding(end = if(!tournament.enteredTopTen && actorRank > 3) 20.dp else 0.dp)
                )
            }
            when {
                // Only first place gets the active trophy.
                actorRank == 1 -> {
                    TournamentTrophy(
                        tournamentId = tournament.tournament.tournamentId,
                        winner = 1,
                        game = tournament.gamePackage,
                        modifier = Modifier
                            .padding(start = 4.dp, end = 12.dp)
                            .size(50.dp),
                    )
                }
                // The trophy is drawn inactive. Ranks 2 and 3 pass their own rank, a top-ten entry
                // ranked 8 passes 8, and a top-ten entry with no rank passes 4. Other ranks fall
                // through and draw no trophy.
                actorRank == 2 || actorRank == 3 || tournament.enteredTopTen -> {
                    TournamentTrophy(
                        tournamentId = tournament.tournament.tournamentId,
                        winner = actorRank ?: 4,
                        game = tournament.gamePackage,
                        modifier = Modifier
                            .padding(start = 4.dp, end = 12.dp)
                            .size(50.dp),
                        inactive = true,
                    )
                }
            }
        }
    }
}
