/*
 * Draws a small league badge as a rounded, bordered Row whose fill and text colour come from
 * PuzzleLeagueColors.colors(league). DailyPuzzleLeagueBadge shows an optional promotion or
 * relegation arrow followed by the league's label. DailyPuzzleLeagueChangeBadge shows only the
 * arrow. Both use the same shape, border width and badge settings, so they match in style. The
 * preview renders every league with promotion, relegation and no change.
 */
package com.obledex.app.feature.puzzle.ui.common

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.badge
import com.obledex.app.feature.puzzle.domain.models.DailyPuzzleLeague
import com.obledex.app.ui.assets.R

/**
 * Both badges use this corner shape, so changing it changes both.
 */
val BadgeShape = RoundedCornerShape(4.dp)

@Composable
fun DailyPuzzleLeagueBadge(
    league: DailyPuzzleLeague,
    modifier: Modifier = Modifier,
    borderColor: Color? = EloTheme.colors.baseColor,
    change: DailyPuzzleLeague.Change? = null
) {
    // The text colour is read once and used for both the label and the arrow tint, so the icon and
    // the text always match.
    val colors = PuzzleLeagueColors.colors(league)
    val textColor = colors.textColor

    // badge(...) comes before padding in the chain, so the 6dp by 2dp padding lies inside the
    // drawn border. borderColor is nullable here and is passed to badge as given.
    Row(
        modifier = modifier
            .badge(
                color = colors.background,
                border = 2.dp,
                borderColor = borderColor,
                shape = BadgeShape,
                adjustPadding = true
            )
            .padding(horizontal = 6.dp, vertical = 2.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // When change is null no icon is composed, and the badge holds only the label.
        if (change != null) {
            // Promotion maps to the up arrow and Relegation to the down arrow, whichever value the
            // name suggests. The league carried inside the change is not read here. The when has
            // no else branch, so it must cover every Change subtype.
            val iconChangeUp = when (change) {
                is DailyPuzzleLeague.Change.Promotion -> R.drawable.icon_change_up
                is DailyPuzzleLeague.Change.Relegation -> R.drawable.icon_change_down
            }
            // The arrow has no content description. The 4dp end padding keeps it apart from the
            // label.
            Icon(
                painter = painterResource(id = iconChangeUp),
                contentDescription = null,
                modifier = Modifier
                    .padding(end = 4.dp)
                    .size(17.dp),
                tint = textColor,
            )
        }

        // This holds the label resource for whichever league is passed. The when is exhaustive, so
        // any new DailyPuzzleLeague value needs a branch here.
        val silverLeagueBadgeLabel = when (league) {
            // Label strings come from the events feature's R, not from the assets R imported
            // above.
            DailyPuzzleLeague.Silver -> com.obledex.app.feature.events.R.string.silver_league_badge_label
            DailyPuzzleLeague.Gold -> com.obledex.app.feature.events.R.string.gold_league_badge_label
            DailyPuzzleLeague.Ruby -> com.obledex.app.feature.events.R.string.ruby_league_badge_label
        }

        Text(
            text = stringResource(silverLeagueBadgeLabel),
            color = textColor,
            style = EloTheme.typography.overlineBold
        )
    }
}

/**
 * This is the arrow-only variant. change is required, so an icon is always drawn, and borderColor
 * cannot be null. The horizontal padding is 2dp instead of 6dp, and there is no gap after the icon
 * because nothing follows it.
 */
@Composable
fun DailyPuzzleLeagueChangeBadge(
    league: DailyPuzzleLeague,
    change: DailyPuzzleLeague.Change,
    modifier: Modifier = Modifier,
    borderColor: Color = EloTheme.colors.baseColor
) {
    val colors = PuzzleLeagueColors.colors(league)
    val textColor = colors.textColor

    Row(
        modifier = modifier
            .badge(
                color = colors.background,
                border = 2.dp,
                borderColor = borderColor,
                shape = BadgeShape,
                adjustPadding = true
            )
            .padding(horizontal = 2.dp, vertical = 2.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        val iconChangeUp = when (change) {
            is DailyPuzzleLeague.Change.Promotion -> R.drawable.icon_change_up
            is DailyPuzzleLeague.Change.Relegation -> R.drawable.icon_change_down
        }
        Icon(
            painter = painterResource(id = iconChangeUp),
            contentDescription = null,
            modifier = Modifier
                .size(17.dp),
            tint = textColor,
        )
    }
}

/**
 * The preview composes nine badges: each of the three leagues with promotion, with relegation and
 * with no change. Each change carries the same league as its badge.
 */
@Preview
@Composable
fun BadgePreview() {
    EloTheme(EloTheme.lightColors) {
        Column {
            DailyPuzzleLeagueBadge(
                league = DailyPuzzleLeague.Silver,
                change = DailyPuzzleLeague.Change.Promotion(DailyPuzzleLeague.Silver)
            )
            DailyPuzzleLeagueBadge(
                league = DailyPuzzleLeague.Silver,
                change = DailyPuzzleLeague.Change.Relegation(DailyPuzzleLeague.Silver)
            )
            DailyPuzzleLeagueBadge(
                league = DailyPuzzleLeague.Gold,
                change = DailyPuzzleLeague.Change.Promotion(DailyPuzzleLeague.Gold)
            )
            DailyPuzzleLeagueBadge(
                league = DailyPuzzleLeague.Gold,
                change = DailyPuzzleLeague.Change.Relegation(DailyPuzzleLeague.Gold)
            )
            DailyPuzzleLeagueBadge(
                league = DailyPuzzleLeague.Ruby,
                change = DailyPuzzleLeague.Change.Promotion(DailyPuzzleLeague.Ruby)
            )
            DailyPuzzleLeagueBadge(
                league = DailyPuzzleLeague.Ruby,
                change = DailyPuzzleLeague.Change.Relegation(DailyPuzzleLeague.Ruby)
            )
            DailyPuzzleLeagueBadge(league = DailyPuzzleLeague.Silver, change = null)
            DailyPuzzleLeagueBadge(league = DailyPuzzleLeague.Gold, change = null)
            DailyPuzzleLeagueBadge(league = DailyPuzzleLeague.Ruby, change = null)
        }
    }
}
