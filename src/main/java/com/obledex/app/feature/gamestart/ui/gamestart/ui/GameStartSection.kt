/*
 * Draws the header for one section of the game start list, with text and look chosen by the
 * section variant. A headline string is resolved for every variant first. Genre and suggestion
 * sections then get an image banner with a tint. All other variants get a colored divider,
 * followed by a centered hint caption for a few of them. Colors and banner resources are held in
 * remember keyed on the section, so they are recomputed only when the section value changes.
 */
package com.obledex.app.feature.gamestart.ui.gamestart.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import coil.compose.rememberAsyncImagePainter

import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.ListDivider
import com.obledex.app.feature.gamestart.R
import com.obledex.app.feature.gamestart.domain.models.GameGenre
import com.obledex.app.feature.gamestart.domain.models.GameStartSection
import com.obledex.app.ui.assets.R as AssetsR
import com.obledex.app.ui.foundation.R as FoundationR

@Composable
fun GameStartSection(section: GameStartSection, modifier: Modifier = Modifier) {
    val colors = EloTheme.colors

    // This when is exhaustive over the section variants, so a new variant will not compile until
    // it is given a headline here. Promotion deliberately gets an empty headline.
    val headline: String = when (section) {
        GameStartSection.GameSuggestions -> stringResource(R.string.game_start_section_game_suggestions)
        GameStartSection.Promotion -> ""
        GameStartSection.AllGames -> stringResource(R.string.game_start_section_all_games)
        GameStartSection.CommonFavoriteGames ->
            stringResource(R.string.game_start_section_common_favorite_games)
        GameStartSection.ActorFavoriteGames ->
            stringResource(R.string.game_start_section_actor_favorite_games)
        is GameStartSection.OpponentFavoriteGames -> {
            // If either the opponent or its username is null, a generic unknown-user string is
            // used instead and then formatted into the headline template.
            val username = section.opponent?.username ?: stringResource(FoundationR.string.default_username_unknown)
            stringResource(R.string.game_start_section_opponent_favorite_games, username)
        }
        is GameStartSection.GameOfTheWeek ->
            stringResource(R.string.game_start_section_game_of_the_week)
        GameStartSection.RoomOnly -> stringResource(R.string.game_start_section_room_only)
        is GameStartSection.Genre -> when (section.genre) {
            GameGenre.ArcadeAndAction -> stringResource(R.string.game_start_section_arcade_and_action)
            GameGenre.DiceAndCards -> stringResource(R.string.game_start_section_dice_and_cards)
            GameGenre.PuzzleAndBoard -> stringResource(R.string.game_start_section_puzzle_and_board)
            GameGenre.WordAndTrivia -> stringResource(R.string.game_start_section_word_and_trivia)
            // Classics is the one genre whose label comes from the foundation module's resources
            // rather than this feature's.
            GameGenre.Classics -> stringResource(FoundationR.string.game_category_classics)
        }
        GameStartSection.Exotic -> stringResource(R.string.game_start_section_exotics)
        GameStartSection.Variety -> stringResource(R.string.variety_headline)
        GameStartSection.Locked -> stringResource(R.string.locked_headline)
    }

    // Only Genre and GameSuggestions use image banners. Every other variant, including Promotion
    // and AllGames, takes this colored divider branch.
    if (section !is GameStartSection.Genre && section !is GameStartSection.GameSuggestions) {
        // The section is the only key, so the background and text color pair is computed once per
        // section value and reused on later recompositions.
        val (backgroundColor, headlineColor) = remember(section) {
            Pair(
                when {
                    // GameOfTheWeek is the only variant whose colors come from data: its game
                    // package's background and text color values are wrapped in Color.
                    section is GameStartSection.GameOfTheWeek -> SolidColor(Color(section.gamePackage.backgroundColor))
                    section is GameStartSection.RoomOnly -> SolidColor(colors.neutralLightColor)
                    section is GameStartSection.ActorFavoriteGames -> SolidColor(colors.primaryColor)
                    // Opponent favorites and Variety share the secondary color, while common
                    // favorites use that same color at half alpha. The else branch covers
                    // Promotion and AllGames.
                    section is GameStartSection.OpponentFavoriteGames || section == GameStartSection.Variety -> SolidColor(
                        colors.secondaryColor
                    )
                    section is GameStartSection.CommonFavoriteGames -> SolidColor(colors.secondaryColor.copy(alpha = 0.5f))
                    section == GameStartSection.Exotic || section == GameStartSection.Locked -> SolidColor(colors.neutralLightColor)
                    else -> SolidColor(colors.primaryColor)
                },
                when {
                    // This when mirrors the background when case by case. Neutral-light
                    // backgrounds pair with the content color, and every other background pairs
                    // with the base color.
                    section is GameStartSection.GameOfTheWeek -> Color(section.gamePackage.textColor)
                    section is GameStartSection.RoomOnly -> colors.contentColor
                    section is GameStartSection.ActorFavoriteGames -> colors.baseColor
                    section is GameStartSection.OpponentFavoriteGames || section == GameStartSection.Variety -> colors.baseColor
                    section is GameStartSection.CommonFavoriteGames -> colors.baseColor
                    section == GameStartSection.Exotic || section == GameStartSection.Locked -> colors.contentColor
                    else -> colors.baseColor
                },
            )
        }

        Column(modifier = modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
            ListDivider(modifier = Modifier.fillMaxWidth(), headline, backgroundColor, headlineColor)

            // Only RoomOnly, Exotic and Locked have a caption under the divider. All others yield
            // null, and the let below then draws nothing.
            val description = when (section) {
                GameStartSection.RoomOnly -> stringResource(R.string.game_start_section_room_only_hint)
                GameStartSection.Exotic -> stringResource(R.string.game_start_section_exotic_hint)
                GameStartSection.Locked -> stringResource(R.string.locked_subline)
                else -> null
            }
            description?.let {
                Text(it, modifier = Modifier.padding(horizontal = 15.dp), color = EloTheme.colors.neutralDarkColor, textAlign = TextAlign.Center, style = EloTheme.typography.caption)
            }
        }
    } else {
        // GameSuggestions always uses the same banner with a white tint, so it needs no
        // per-section lookup.
        val (backgroundImage, backgroundImageTint) = when {
            section is GameStartSection.GameSuggestions -> Pair(
                rememberAsyncImagePainter(AssetsR.drawable.favorite_banner),
                Color.White
            )
            else -> {
                // Banner resource and tint are remembered per section; the painter is loaded from the resource id.
                val (backgroundImageRes, tint) = remember(section) {
                    // Only a Genre section can reach this branch, because the outer if and the
                    // GameSuggestions case exclude everything else. The cast therefore holds and
                    // smart-casts section for the genre access below.
                    section as GameStartSection.Genre
                    when (section.genre) {
                        GameGenre.ArcadeAndAction -> Pair(
                            AssetsR.drawable.action_banner,
                            Color.White
                        )
                        // The dice, puzzle and classics banners take the light palette's content
                        // color whatever the current theme is, while the action and word banners
                        // use white.
                        GameGenre.DiceAndCards -> Pair(
                            AssetsR.drawable.dice_banner,
                            EloTheme.lightColors.contentColor
                        )
                        GameGenre.PuzzleAndBoard -> Pair(
                            AssetsR.drawable.strategy_banner,
                            EloTheme.lightColors.contentColor
                        )
                        GameGenre.WordAndTrivia -> Pair(
                            AssetsR.drawable.word_banner,
                            Color.White
                        )
                        GameGenre.Classics -> Pair(
                            AssetsR.drawable.classics_banner,
                            EloTheme.lightColors.contentColor
                        )
                    }
                }
                // The painter is created outside remember because rememberAsyncImagePainter is
                // composable and cannot run inside remember's calculation block. It reloads when
                // the remembered resource id changes.
                Pair(rememberAsyncImagePainter(backgroundImageRes), tint)
            }
        }
        // The image overload of ListDivider receives the caller's modifier directly. In the
        // colored branch, the modifier goes to the surrounding Column instead.
        ListDivider(backgroundImage, modifier, headline, backgroundImageTint)
    }
}
