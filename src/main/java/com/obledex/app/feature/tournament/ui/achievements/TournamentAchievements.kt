/*
 * Renders a centered row of tournament achievement tiles, each with a trophy picture, a one-line
 * label and a result line. LastTournamentAchievements walks the collection in order. For each
 * achievement it picks a label and gets a dialog state from rememberTrophyDetailsDialog, then
 * hands both to TournamentAchievement. Tapping a tile sets that tile's state to true.
 * TournamentAchievement chooses the picture from the trophy, the count and withCustomTrophyImage,
 * and chooses the result line from the count and whether the achievement is Regular.
 */
package com.obledex.app.feature.tournament.ui.achievements

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.clickableNoIndication
import com.obledex.app.feature.events.R
import com.obledex.app.feature.tournament.domain.models.TournamentAchievement
import com.obledex.app.feature.tournament.domain.models.Trophy
import com.obledex.app.feature.tournament.ui.common.TournamentTrophy
import com.obledex.app.feature.tournament.ui.common.TournamentTrophyImage
import com.obledex.app.feature.tournament.ui.trophies.rememberTrophyDetailsDialog

@Composable
fun LastTournamentAchievements(
    achievements: Collection<TournamentAchievement>,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.Top,
    ) {
        for (achievement in achievements) {
            // Each tile gets its own state object, and the click handler below sets it to true to
            // show that achievement's trophy details.
            val dialogVisible = rememberTrophyDetailsDialog(achievement)

            TournamentAchievement(
                achievement = achievement,
                modifier = Modifier
                    .width(88.dp)
                    .clickableNoIndication { dialogVisible.value = true },
                label = when (achievement.trophy) {
                    Trophy.RubyPuzzle -> stringResource(R.string.puzzle_achievement_ruby)
                    Trophy.GoldPuzzle -> stringResource(R.string.puzzle_achievement_gold)
                    Trophy.SilverPuzzle -> stringResource(R.string.puzzle_achievement_silver)
                    Trophy.BluePuzzle -> stringResource(R.string.puzzle_achievement_blue)
                    else -> achievement.gamePackage.name
                }
            )
        }
    }
}

@Composable
fun TournamentAchievement(
    achievement: TournamentAchievement,
    modifier: Modifier = Modifier,
    label: String? = achievement.gamePackage.name,
    withCustomTrophyImage: Boolean = true,
) {
    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        val trophy = achievement.trophy

        // Either a missing trophy or a count of zero or below shows the faded placeholder icon.
        // For example, a Gold trophy with count 0 still gets the placeholder, not the trophy.
        if (trophy == null || achievement.count <= 0) {
            Icon(
                painter = painterResource(id = R.drawable.icon_puzzle_filled),
                contentDescription = null,
                modifier = Modifier.size(75.dp),
                tint = EloTheme.colors.contentColor.copy(alpha = 0.2f)
            )
        } else if (withCustomTrophyImage) {
            // The custom trophy also takes the tournament id and game package, and draws a medal
            // band.
            TournamentTrophy(
                tournamentId = achievement.tournamentId,
                trophy = trophy,
                gamePackage = achievement.gamePackage,
                modifier = Modifier.size(75.dp),
                withMedalBand = true
            )
        } else {
            // With custom images turned off, the trophy image is drawn from the trophy alone.
            TournamentTrophyImage(
                trophy = trophy,
                modifier = Modifier.size(75.dp),
            )
        }

        // Label
        if (label != null) {
            Text(
                text = label,
                modifier = Modifier.padding(horizontal = 2.dp),
                color = EloTheme.colors.neutralDarkColor,
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = EloTheme.typography.overline
            )
        }

        // The count is checked before the type, so a Regular achievement with count 0 shows "-"
        // rather than its rank. A Regular achievement with a positive count shows "#" followed by
        // its rank, formatted through the integer_label string.
        if (achievement.count <= 0) {
            Text(
                text = "-", color = EloTheme.colors.contentColor,
                textAlign = TextAlign.Center, style = EloTheme.typography.button
            )
        } else if (achievement is TournamentAchievement.Regular) {
            // Value
            Text(
                text = "#" + stringResource(
                    com.obledex.app.ui.foundation.R.string.integer_label, achievement.rank
                ),
                color = EloTheme.colors.contentColor,
                textAlign = TextAlign.Center,
                style = EloTheme.typography.button
            )
        } else {
            // Any achievement that is not Regular and has a positive count shows an 18dp check
            // mark in place of a rank.
            Icon(
                painter = painterResource(com.obledex.app.ui.assets.R.drawable.icon_check),
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = EloTheme.colors.contentColor
            )
        }
    }
}
