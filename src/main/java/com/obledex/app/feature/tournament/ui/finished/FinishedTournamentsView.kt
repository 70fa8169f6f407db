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

/**
 * Shows the finished tournaments as a loading indicator or as a list in which date dividers are
 * placed between tournament rows according to end dates.
 */
class FinishedTournamentsView(context: Context) :
    AbstractBlocComposeView<FinishedTournamentsViewModel.State, FinishedTournamentsViewModel.Event>(context) {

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

                    when (state) {
                        FinishedTournamentsViewModel.State.Loading -> Loading()
                        is FinishedTournamentsViewModel.State.Loaded -> {
                            LazyColumn(
                                modifier = Modifier.fillMaxSize(),
                                contentPadding = PaddingValues(vertical = 20.dp)
                            ) {
                                // Read once per list build, so every divider call compares against
                                // the same instant.
                                val now = EloClock.currentTimeMillis().toZonedDateTime()
                                // Null for the first tournament, then holds the previous row's end
                                // date, so the order of state.tournaments decides where dividers
                                // go.
                                var previousDate: ZonedDateTime? = null
                                for (tournament in state.tournaments) {
                                    val endDate = tournament.tournament.endDate.toZonedDateTime()

                                    // Called before item, so anything it adds to the list sits
                                    // above this tournament's row.
                                    dateDividerIfNeeded(
                                        date = endDate,
                                        previousDate = previousDate,
                                        now = now,
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .padding(vertical = 6.dp)
                                    )

                                    // Lazy list keys must be unique, so the same tournamentId
                                    // appearing twice in state.tournaments would fail at layout
                                    // time.
                                    item(
                                        key = "tournament{${tournament.tournament.tournamentId}}"
                                    ) {
                                        FinishedTournament(
                                            tournament = tournament,
                                            modifier = Modifier
                                                .clickable {
                                                    // Opens the tournament screen for this row's id,
                                                    // captured from the loop variable of this iteration.
                                                    navigation.navigate(
                                                        ScreenName.Tournament,
                                                        TournamentArgs(tournament.tournament.tournamentId)
                                                    )
                                                }
                                                .fillMaxSize()
                                                .padding(vertical = 6.dp)

                                        )
                                    }
                                    // Updated only after this row's divider and item are added, so
                                    // the next tournament is compared with this one's end date.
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
