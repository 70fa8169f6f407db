/*
 * Renders a fixed-width card for an upcoming tournament: a game-package panel showing the game's
 * background, icon and name, an optional joined badge, and a start-date caption underneath. The
 * outer column is 82 dp wide. The inner Box stacks the background, the icon-and-name column and
 * the badge in that order, so each later child draws on top of the earlier ones.
 */
package com.obledex.app.feature.tournament.ui.tournaments.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.obledex.app.feature.tournament.R
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.GameIcon
import com.obledex.app.compose.ui.gamepackage.GamePackageBackground
import com.obledex.app.core.business.user.User
import com.obledex.app.core.utils.epochMillis
import com.obledex.app.feature.tournament.domain.models.CalendarTournament

@Composable
internal fun ComingSoonTournament(
    actor: User,
    tournament: CalendarTournament,
    modifier: Modifier = Modifier
) {
    val gamePackage = tournament.gamePackage
    Column(
        modifier = modifier
            .width(82.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // IntrinsicSize.Min makes the Box as tall as its children's minimum intrinsic height, so
        // the fillMaxSize background matches the icon-and-name column instead of stretching to the
        // available height.
        Box(
            modifier = Modifier
                .width(82.dp)
                .height(IntrinsicSize.Min),
            contentAlignment = Alignment.TopStart
        ) {
            // Declared first so it is drawn beneath the icon, the name and the badge; the clip
            // gives it the tournament package shape.
            GamePackageBackground(
                gamePackage = gamePackage,
                modifier = Modifier
                    .fillMaxSize()
                    .clip(TournamentDefaults.tournamentPackageShape)
            )

            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 0.dp, vertical = 6.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                GameIcon(
                    gamePackage.iconUrl,
                    modifier = Modifier.size(58.dp)
                )
                // With 4 dp of padding on each side of the 82 dp width, the name has 74 dp and is
                // cut to one line with an ellipsis.
                Text(
                    modifier = Modifier
                        .padding(horizontal = 4.dp),
                    text = gamePackage.name,
                    style = EloTheme.typography.overlineBold,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    color = Color(gamePackage.textColor),
                )
            }

            // The badge appears only when the actor has joined. TopEnd plus an offset of 4 dp
            // right and 5 dp up makes it overhang the panel's top-right corner.
            if (tournament.actorJoined) {
                ActorJoinedBadge(
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .offset(x = 4.dp, y = (-5).dp),
                )
            }
        }

        // The start date's epoch milliseconds are passed as the format argument of the string
        // resource, which decides how the date is shown.
        Text(
            modifier = Modifier
                .padding(top = 2.dp),
            text = stringResource(
                R.string.tournaments_coming_soon_date_label,
                tournament.startDate.epochMillis
            ),
            overflow = TextOverflow.Ellipsis,
            textAlign = TextAlign.Center,
            style = EloTheme.typography.overlineBold,
            color = EloTheme.colors.contentColor
        )
    }
}
