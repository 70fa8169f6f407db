/*
 * Renders game tiles for the game start screen: a promoted card with a stripe image and a
 * promotion caption strip, a generic fixed-height clipped tile, and a two-column tile with a "Top
 * 10" badge. PromotedGame builds the card from a GameStartGame and hands its promotion to
 * GamePromotionBadge, which draws a corner badge. GameStartGameColumned lays its content out
 * inside TwoColumnedGameItem. Both tile variants fade to 0.3 alpha when disabled. Both show a
 * PlayerCount overlay only when the actor user has bookmarks and the package's minimum and maximum
 * player counts differ.
 */
package com.obledex.app.feature.gamestart.ui.selectgame.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.EloColors
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.EloTypography
import com.obledex.app.compose.ui.badge
import com.obledex.app.compose.ui.quantityStringResource
import com.obledex.app.core.business.user.User
import com.obledex.app.core.utils.EloClock
import com.obledex.app.core.utils.epochMillis
import com.obledex.app.feature.gamestart.R
import com.obledex.app.feature.gamestart.domain.models.GameBadge
import com.obledex.app.feature.gamestart.domain.models.GameStartGame
import com.obledex.app.feature.gamestart.domain.models.GameStartGame.Promotion
import com.obledex.app.feature.gamestart.ui.gameprofile.ui.PlayerCount

import kotlin.time.DurationUnit
import kotlin.time.toDuration

/**
 * Draws a promoted game card whose caption strip depends on the promotion type, with an optional
 * badge that may extend past the card's rounded corner.
 */
@Composable
fun PromotedGame(
    game: GameStartGame,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    actorUser: User,
) {
    // Read once here so the same theme values reach both the caption strip and GamePromotionBadge.
    val typography = EloTheme.typography
    val colors = EloTheme.colors

    // the badge is placed in the outer box, outside the clipped card,
    // so that it can overflow
    Box(modifier = modifier) {
        // Clip and fade apply only to the card, so a disabled card still shows its badge at full
        // opacity.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(12.dp))
                .alpha(if (enabled) 1f else 0.3f),
        ) {
            Column(modifier = Modifier.fillMaxWidth()) {
                // Reused for the player count overlay and, for every promotion except IsNew, for
                // the caption text.
                val gamePackageTextColor = Color(game.gamePackage.textColor)
                GamePackageImage(
                    gamePackage = game.gamePackage,
                    uri = game.gamePackage.stripeUrl,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(60.dp),
                ) {
                    // This checks whether the user has any bookmark at all, not one for this game.
                    // Equal min and max counts hide the overlay, so 4 and 4 shows nothing while 2
                    // and 4 shows it.
                    val isBookmarked = !actorUser.gameBookmarks.isNullOrEmpty()
                    if (isBookmarked && game.gamePackage.realMinPlayerCount != game.gamePackage.maxPlayerCount) {
                        PlayerCount(
                            game.gamePackage.realMinPlayerCount,
                            Modifier
                                .align(Alignment.BottomEnd)
                                .background(
                                    Color(game.gamePackage.backgroundColor),
                                    RoundedCornerShape(topStart = 6.dp),
                                )
                                .padding(horizontal = 4.dp, vertical = 2.dp),
                            game.gamePackage.maxPlayerCount,
                            gamePackageTextColor,
                        )
                    }
                }

                // Recomputed only when the game or the theme colors change. IsNew uses the theme's
                // online and base colors. Every other case takes the package's own background and
                // text colors.
                val (backgroundColor, textColor) = remember(game, colors) {
                    if (game.promotion == Promotion.IsNew)
                        colors.onlineColor to colors.baseColor
                    else Color(game.gamePackage.backgroundColor) to gamePackageTextColor
                }
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(backgroundColor)
                        .padding(vertical = 6.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // GameOfTheWeek gets a headline plus a countdown line. IsNew and FirstGame get
                    // one line each, and FirstGame falls back to a default string when its title
                    // is null. Any other promotion, including none, leaves the strip empty apart
                    // from its padding.
                    when (val promotion = game.promotion) {
                        is Promotion.GameOfTheWeek -> {
                            val headline = stringResource(R.string.game_start_game_game_of_the_week_headline)
                            Text(headline, color = textColor, style = typography.button)

                            // Epoch milliseconds of the promotion end, used both for the countdown
                            // and as the format argument of the fallback string.
                            val epochMillis = promotion.until.epochMillis
                            // inWholeDays truncates toward zero. An end 36 hours away gives 1, 20
                            // hours away gives 0, and a past end gives zero or a negative number.
                            val remainingDays = (epochMillis - EloClock.now().epochMillis)
                                .toDuration(DurationUnit.MILLISECONDS)
                                .inWholeDays
                                .toInt()

                            // Only a positive day count uses the plural form. Zero or negative
                            // days switch to the "until" string, which receives the raw epoch
                            // milliseconds rather than a day count.
                            val subline = if (remainingDays > 0)
                                quantityStringResource(
                                    R.plurals.game_start_game_game_of_the_week_subline,
                                    remainingDays,
                                    remainingDays
                                )
                            else
                                stringResource(R.string.game_start_game_game_of_the_week_until_subline,
                                    epochMillis,
                                )

                            Text(subline, color = textColor, style = typography.caption)
                        }

                        Promotion.IsNew -> {
                            Text(
                                stringResource(R.string.game_start_game_new_game),
                                color = textColor,
                                style = typography.button
                            )
                        }

                        is Promotion.FirstGame -> Text(
                            promotion.title
                                ?: stringResource(R.string.game_start_game_promotion_first_game),
                            color = textColor,
                            style = typography.button
                        )

                        else -> {}
                    }
                }
            }
        }

        // The 4 dp right and 4 dp up offset pushes the badge past the card's top-end corner. This
        // works only because the outer Box is not clipped.
        GamePromotionBadge(game, colors, typography, Modifier.align(Alignment.TopEnd).offset(4.dp, (-4).dp))
    }
}

/**
 * Picks the badge from the promotion type: a filled star for GameOfTheWeek, a short "new" label
 * for IsNew, and nothing otherwise. Both badges share the same fill and outline so they look
 * alike.
 */
@Composable
private fun GamePromotionBadge(
    game: GameStartGame,
    colors: EloColors,
    typography: EloTypography,
    modifier: Modifier,
) {
    // The caller's modifier carries the alignment and offset, and the badge styling and padding
    // are chained after it.
    when (game.promotion) {
        is Promotion.GameOfTheWeek -> Icon(
            painterResource(R.drawable.icon_star_filled),
            null,
            tint = colors.baseColor,
            modifier = modifier
                .badge(colors.onlineColor, borderWidth = 2.dp, outlineColor = colors.baseColor)
                .padding(3.dp)
        )

        is Promotion.IsNew -> {
            Text(
                stringResource(R.string.game_start_game_promotion_new),
                color = colors.baseColor,
                style = typography.overlineBold,
                modifier = modifier
                    .badge(colors.onlineColor, borderWidth = 2.dp, outlineColor = colors.baseColor)
                    .padding(horizontal = 6.dp, vertical = 4.dp)
            )
        }

        else -> {}
    }
}

/**
 * Fixed 92 dp tall tile clipped to 12 dp corners. The BoxScope receiver lets callers align
 * children such as the player count overlay.
 */
@Composable
fun TwoColumnedGameItem(
    modifier: Modifier = Modifier,
    content: @Composable BoxScope.() -> Unit,
) {
    Box(
        modifier = modifier
            .height(92.dp)
            .clip(RoundedCornerShape(12.dp)),
        content = content,
    )
}

/**
 * Draws a game tile from the package promo artwork. A "Top 10" badge is added when the badge is
 * Favorite or Highlight.
 */
@Composable
fun GameStartGameColumned(
    game: GameStartGame,
    badge: GameBadge?,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    actorUser: User,
) {
    // Unlike PromotedGame, the fade is on the outer Box, so a disabled tile also dims its badge.
    Box(modifier = modifier.alpha(if (enabled) 1f else 0.3f)) {
        TwoColumnedGameItem(modifier = Modifier.fillMaxWidth()) {
            GamePackagePromo(
                gamePackage = game.gamePackage,
                modifier = Modifier.fillMaxSize(),
            )

            // Same overlay rule as PromotedGame: the user must have any bookmarks and the
            // package's min and max player counts must differ. The color is built inline here
            // instead of being shared.
            val isBookmarked = !actorUser.gameBookmarks.isNullOrEmpty()
            if (isBookmarked && game.gamePackage.realMinPlayerCount != game.gamePackage.maxPlayerCount) {
                PlayerCount(
                    game.gamePackage.realMinPlayerCount,
                    Modifier
                        .align(Alignment.BottomEnd)
                        .background(
                            Color(game.gamePackage.backgroundColor),
                            RoundedCornerShape(topStart = 6.dp),
                        )
                        .padding(horizontal = 4.dp, vertical = 2.dp),
                    game.gamePackage.maxPlayerCount,
                    Color(game.gamePackage.textColor),
                )
            }
        }

        // A null badge or any other GameBadge value draws no badge.
        if (badge == GameBadge.Favorite || badge == GameBadge.Highlight) {
            Column(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .offset(4.dp, (-4).dp)
                    .badge(
                        EloTheme.colors.warningColor2,
                        borderWidth = 2.dp,
                        outlineColor = EloTheme.colors.baseColor,
                    )
                    .padding(horizontal = 4.dp, vertical = 2.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The two labels stack vertically and are centered, with the smaller overline
                // style for the first line and the caption style for the number.
                Text(
                    "Top",
                    color = EloTheme.colors.baseColor,
                    style = EloTheme.typography.overline
                )
                Text(
                    "10",
                    color = EloTheme.colors.baseColor,
                    style = EloTheme.typography.caption
                )
            }
        }
    }
}
