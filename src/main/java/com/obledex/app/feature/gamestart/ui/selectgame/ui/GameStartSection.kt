/*
 * Renders the header for one section of the game start list. It first picks a localized title,
 * then chooses one of three layouts. Non-premium genre sections and game suggestions get an image
 * banner loaded through Coil from a drawable. Every other case gets a filled ListDivider inside a
 * centered Column, optionally followed by a hint caption. Banner, fill and text colors are cached
 * with remember keyed on the section and the premium flag, so they are recomputed only when either
 * of those changes.
 */
package com.obledex.app.feature.gamestart.ui.selectgame.ui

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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import coil.compose.LocalImageLoader
import coil.compose.rememberImagePainter
import coil.request.ImageRequest
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.ListDivider
import com.obledex.app.feature.gamestart.R
import com.obledex.app.feature.gamestart.domain.models.GameGenre
import com.obledex.app.feature.gamestart.domain.models.GameStartSection

/**
 * The modifier goes to ListDivider in the banner layouts and to the wrapping Column otherwise.
 * eloPlusNeeded moves genre sections from the banner layout to premium gradient styling and
 * changes the Exotic colors.
 */
@Composable
internal fun GameStartSection(
    section: GameStartSection,
    modifier: Modifier = Modifier,
    eloPlusNeeded: Boolean = false,
) {
    // Holds the theme color set, and every later color choice except the genre banner text reads
    // from this value.
    val black = EloTheme.colors
    // For OpponentFavoriteGames, the opponent's username is inserted into the format string,
    // falling back to the unknown-username string when there is no opponent or no name.
    val sectionTitle = when (section) {
        GameStartSection.GameSuggestions -> stringResource(R.string.game_start_section_game_suggestions)
        // Promotion gets an empty title and always falls to the filled layout with no hint.
        GameStartSection.Promotion -> ""
        GameStartSection.AllGames -> stringResource(R.string.game_start_section_all_games)
        GameStartSection.CommonFavoriteGames -> stringResource(R.string.game_start_section_common_favorite_games)
        GameStartSection.ActorFavoriteGames -> stringResource(R.string.game_start_section_actor_favorite_games)
        is GameStartSection.OpponentFavoriteGames -> stringResource(
            R.string.game_start_section_opponent_favorite_games,
            section.opponent?.username ?: stringResource(R.string.default_username_unknown)
        )
        is GameStartSection.Genre -> when (section.genre) {
            GameGenre.ArcadeAndAction -> stringResource(R.string.game_start_section_arcade_and_action)
            GameGenre.DiceAndCards -> stringResource(R.string.game_start_section_dice_and_cards)
            GameGenre.PuzzleAndBoard -> stringResource(R.string.game_start_section_puzzle_and_board)
            GameGenre.WordAndTrivia -> stringResource(R.string.game_start_section_word_and_trivia)
            GameGenre.Classics -> stringResource(R.string.game_category_classics)
        }
        GameStartSection.Exotic -> stringResource(R.string.game_start_section_exotics)
        is GameStartSection.GameOfTheWeek -> stringResource(R.string.game_start_section_game_of_the_week)
        GameStartSection.RoomOnly -> stringResource(R.string.game_start_section_room_only)
    }
    when {
        // Branch order matters: a Genre section reaches this banner layout only when eloPlusNeeded
        // is false. With the flag set, it falls through to the filled layout with a premium
        // gradient and the genre hint.
        eloPlusNeeded.not() && section is GameStartSection.Genre -> {
            // Values read inside this block, including theme colors, are captured when the keys
            // change and reused on later recompositions.
            val (bannerResource, backgroundColor) = remember(section, eloPlusNeeded) {
                val bannerResource = when (section.genre) {
                    GameGenre.ArcadeAndAction -> R.drawable.action_banner
                    GameGenre.DiceAndCards -> R.drawable.dice_banner
                    GameGenre.PuzzleAndBoard -> R.drawable.strategy_banner
                    GameGenre.WordAndTrivia -> R.drawable.word_banner
                    GameGenre.Classics -> R.drawable.classics_banner
                }
                // Although named backgroundColor, this value is passed as the banner's textColor.
                // For example, ArcadeAndAction and WordAndTrivia get white text, and the other
                // three genres get the light theme's content color.
                val backgroundColor = when (section.genre) {
                    GameGenre.ArcadeAndAction -> Color.White
                    GameGenre.DiceAndCards,
                    GameGenre.PuzzleAndBoard,
                    GameGenre.Classics -> EloTheme.lightColors.contentColor
                    GameGenre.WordAndTrivia -> Color.White
                }
                bannerResource to backgroundColor
            }
            // The banner drawable is requested through the image loader from the composition
            // locals and passed with the title to ListDivider.
            ListDivider(
                painter = rememberImagePainter(
                    imageLoader = LocalImageLoader.current,
                    request = ImageRequest.Builder(LocalContext.current).data(bannerResource).build()
                ),
                modifier = modifier,
                text = sectionTitle,
                textColor = backgroundColor,
            )
        }
        // GameSuggestions is never a Genre, so it always lands here regardless of eloPlusNeeded,
        // with a fixed banner and white text.
        section is GameStartSection.GameSuggestions -> {
            ListDivider(
                painter = rememberImagePainter(
                    imageLoader = LocalImageLoader.current,
                    request = ImageRequest.Builder(LocalContext.current).data(R.drawable.favorite_banner).build()
                ),
                modifier = modifier,
                text = sectionTitle,
                textColor = Color.White,
            )
        }
        else -> {
            // Checks run top to bottom and the first match wins. For example, AllGames with
            // eloPlusNeeded false matches no specific case and ends with a primaryColor fill and
            // baseColor text, while the same section with the flag set gets the premium gradient
            // and premium content color.
            val (backgroundColor, textColor) = remember(section, eloPlusNeeded) {
                val backgroundColor = when {
                    // Each solid color is wrapped in a SolidColor brush, so this value is a fill
                    // rather than a plain Color. Here the fill is built from the game package's
                    // own stored color value.
                    section is GameStartSection.GameOfTheWeek -> SolidColor(Color(section.gamePackage.backgroundColor))
                    section is GameStartSection.RoomOnly -> SolidColor(black.neutralLightColor)
                    section is GameStartSection.ActorFavoriteGames -> SolidColor(black.primaryColor)
                    section is GameStartSection.OpponentFavoriteGames -> SolidColor(black.secondaryColor)
                    // Common favorites reuse the opponent fill color at half opacity.
                    section is GameStartSection.CommonFavoriteGames -> SolidColor(black.secondaryColor.copy(alpha = 0.5f))
                    // Exotic without the flag gets the neutral light fill instead of the primary
                    // fill that unmatched sections receive.
                    section == GameStartSection.Exotic -> if (eloPlusNeeded) {
                        black.premiumGradient
                    } else{
                        SolidColor(black.neutralLightColor)
                    }
                    eloPlusNeeded -> black.premiumGradient
                    else -> SolidColor(black.primaryColor)
                }
                val textColor = when {
                    // The cases mirror the background checks in the same order, so each section's
                    // text color and fill are chosen together. The game of the week supplies its
                    // own text color value.
                    section is GameStartSection.GameOfTheWeek -> Color(section.gamePackage.textColor)
                    section is GameStartSection.RoomOnly -> black.contentColor
                    section is GameStartSection.ActorFavoriteGames -> black.baseColor
                    section is GameStartSection.OpponentFavoriteGames -> black.baseColor
                    section is GameStartSection.CommonFavoriteGames -> black.baseColor
                    section == GameStartSection.Exotic -> if (eloPlusNeeded) {
                        black.premiumContentColor
                    } else {
                        black.contentColor
                    }
                    eloPlusNeeded -> black.premiumContentColor
                    else -> black.baseColor
                }
                backgroundColor to textColor
            }
            // The column centers the optional hint beneath the full-width divider.
            Column(
                modifier = modifier,
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                ListDivider(
                    modifier = Modifier.fillMaxWidth(),
                    text = sectionTitle,
                    backgroundColor = backgroundColor,
                    textColor = textColor
                )
                // A hint is shown for RoomOnly, for Genre only when eloPlusNeeded is true (the
                // only way a Genre reaches here), and for Exotic whether or not the flag is set.
                // Every other section gets none.
                val sectionHint = when {
                    section is GameStartSection.RoomOnly -> stringResource(R.string.game_start_section_room_only_hint)
                    section is GameStartSection.Genre && eloPlusNeeded -> stringResource(R.string.game_start_section_genre_hint)
                    section == GameStartSection.Exotic -> stringResource(R.string.game_start_section_exotic_hint)
                    else -> null
                }
                // Nothing extra is composed when the hint is null.
                sectionHint?.let {
                    Text(
                        text = sectionHint,
                        modifier = Modifier.padding(horizontal = 15.dp),
                        color = EloTheme.colors.neutralDarkColor,
                        textAlign = TextAlign.Center,
                        style = EloTheme.typography.caption,
                    )
                }
            }
        }
    }
}
