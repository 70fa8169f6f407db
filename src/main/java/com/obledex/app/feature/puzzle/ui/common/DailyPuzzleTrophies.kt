/*
 * Renders a puzzle's trophy row. Each star that maps to a trophy becomes a fixed-width column
 * holding a run-count caption with a star icon, an oval pedestal under the trophy image, an
 * optional jewel-reward badge, the label, the jewel amount and, when the puzzle has a league, a
 * promotion or stay message. DailyPuzzleTrophies loops over the stars and hands each trophy to
 * DailyPuzzleTrophy, which composes the public helpers below and the shared OvalShape. Nothing is
 * remembered between compositions; every value is read fresh from the puzzle.
 */
package com.obledex.app.feature.puzzle.ui.common

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.GenericShape
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.EloImage
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.feature.events.R
import com.obledex.app.feature.puzzle.domain.models.DailyPuzzle
import com.obledex.app.feature.puzzle.domain.models.DailyPuzzleLeague
import com.obledex.app.feature.puzzle.domain.models.DailyPuzzleStar
import com.obledex.app.feature.tournament.TournamentUris
import com.obledex.app.feature.tournament.domain.models.Trophy

@Composable
fun DailyPuzzleTrophies(
    puzzle: DailyPuzzle,
    gamePackage: GamePackage,
    modifier: Modifier = Modifier
) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.Top
    ) {
        // Stars whose trophy() is null are skipped, so the row can show fewer columns than there
        // are stars. The centered spacing keeps the remaining columns grouped in the middle.
        for (star in puzzle.stars) {
            star.trophy()?.let { trophy ->
                DailyPuzzleTrophy(
                    puzzle = puzzle,
                    gamePackage = gamePackage,
                    trophy = trophy
                )
            }
        }
    }
}

@Composable
private fun DailyPuzzleTrophy(
    puzzle: DailyPuzzle,
    gamePackage: GamePackage,
    trophy: Trophy,
    modifier: Modifier = Modifier,
) {
    // A trophy with no entry in the map counts as 0. That hides the badge and makes the amount
    // text transparent further down.
    val jewelReward: Int = puzzle.jewelsReward[trophy] ?: 0
    Column(
        modifier = modifier.width(98.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The box puts children at BottomCenter unless they say otherwise, and only the caption
        // row moves itself to the top. Children paint in order, so the oval sits under the trophy
        // and the badge is drawn over both.
        Box(contentAlignment = Alignment.BottomCenter) {
            Row(
                modifier = Modifier.align(Alignment.TopCenter),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                Text(
                    text = stringResource(R.string.daily_puzzle_trophies_for_x, puzzle.runCount),
                    color = EloTheme.colors.neutralDarkColor,
                    style = EloTheme.typography.caption
                )
                // starByTrophy can return null, and Blue is then drawn in its place.
                val star: DailyPuzzleStar? = DailyPuzzleStar.starByTrophy(trophy)
                DailyPuzzleStar(
                    star = star ?: DailyPuzzleStar.Blue,
                    modifier = Modifier
                        .padding(start = 4.dp)
                        .size(15.dp)
                )
            }
            Box(
                modifier = Modifier
                    .size(width = 98.dp, height = 34.dp)
                    .background(
                        color = EloTheme.colors.neutralLightColor,
                        shape = OvalShape,
                    )
            )
            // The 6dp top padding inside the 98dp box pushes the trophy down onto the oval, while
            // the caption row stays pinned at the top.
            PuzzleTrophy(
                trophy,
                gamePackage,
                Modifier
                    .padding(top = 6.dp)
                    .size(98.dp)
            )
            // DailyPuzzleJewelReward only bails out when the map has no entry, so this check is
            // what keeps a stored 0 from drawing a badge.
            if (jewelReward > 0) {
                DailyPuzzleJewelReward(
                    puzzle = puzzle,
                    trophy = trophy,
                    modifier = Modifier.size(width = 73.dp, height = 41.dp)
                )
            }
        }
        Text(
            text = stringResource(R.string.trophy_label),
            color = EloTheme.colors.contentColor,
            style = EloTheme.typography.button
        )
        // Kept invisible rather than removed so all trophies keep the same height
        DailyPuzzleJewelRewardText(
            jewelReward = jewelReward,
            modifier = Modifier.alpha(if (jewelReward > 0) 1.0f else 0.0f)
        )
        puzzle.league?.let { league ->
            Text(
                text = stringResource(
                    when {
                        // The promotion message appears only for the league's top trophy, and
                        // never in Ruby. Every other trophy, and every trophy in Ruby, gets the
                        // stay message.
                        league != DailyPuzzleLeague.Ruby && league.topTrophy() == trophy -> R.string.daily_puzzle_trophies_league_promotion
                        else -> R.string.daily_puzzle_trophies_stay_in_league
                    }
                ),
                color = EloTheme.colors.neutralDarkColor,
                style = EloTheme.typography.caption,
                textAlign = TextAlign.Center
            )
        }
    }
}

@Composable
fun DailyPuzzleJewelReward(
    puzzle: DailyPuzzle,
    trophy: Trophy?,
    modifier: Modifier = Modifier
) {
    // The elvis return ends the composable early, drawing nothing, when the map has no entry for
    // this trophy, including when the trophy is null.
    val jewelReward: Int = puzzle.jewelsReward[trophy] ?: return
    // Any trophy not listed below also draws nothing.
    when (trophy) {
        Trophy.GoldPuzzle -> EloImage(
            data = when (puzzle.jewelsReward[Trophy.RubyPuzzle]) {
                null -> TournamentUris.price1
                else -> TournamentUris.price3
            },
            modifier = modifier
        )
        Trophy.RubyPuzzle -> EloImage(
            data = TournamentUris.price1,
            modifier = modifier
        )
        Trophy.BluePuzzle, Trophy.SilverPuzzle -> EloImage(
            data = TournamentUris.price3,
            modifier = modifier
        )
        else -> Unit
    }
}

@Composable
fun DailyPuzzleStar(
    star: DailyPuzzleStar,
    modifier: Modifier = Modifier,
    color: Color = EloTheme.colors.neutralLightColor
) {
    when (star) {
        // Only None draws the local filled-star icon tinted with color. Every other star loads an
        // image from TournamentUris.star, and color has no effect on it.
        DailyPuzzleStar.None -> Icon(
            painter = painterResource(com.obledex.app.ui.assets.R.drawable.icon_star_filled),
            contentDescription = null,
            modifier = modifier,
            tint = color
        )
        else -> EloImage(
            data = TournamentUris.star(star),
            modifier = modifier
        )
    }
}

@Composable
fun DailyPuzzleJewelRewardText(
    jewelReward: Int,
    modifier: Modifier = Modifier
) {
    Row(
        modifier = modifier,
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // The plus sign is put in front of the integer formatted by the resource, so a reward of 5
        // reads as a plus followed by that formatted 5.
        Text(
            text = "+${stringResource(com.obledex.app.ui.foundation.R.string.integer_label, jewelReward)}",
            color = EloTheme.colors.contentColor,
            style = EloTheme.typography.button
        )
        // Color.Unspecified leaves the gem drawable's own colors untouched instead of tinting it.
        Icon(
            painter = painterResource(com.obledex.app.ui.assets.R.drawable.icon_gem),
            contentDescription = null,
            modifier = Modifier
                .padding(start = 2.dp)
                .size(18.dp),
            tint = Color.Unspecified
        )
    }
}

/**
 * The oval fills whatever bounds it is given, so the 98 by 34 dp pedestal box turns into a flat
 * ellipse.
 */
val OvalShape: GenericShape =
    GenericShape { size: Size, _ ->
        addOval(Rect(offset = Offset.Zero, size = size))
    }
