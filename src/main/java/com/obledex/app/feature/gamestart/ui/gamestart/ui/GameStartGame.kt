/*
 * Renders the game cards of the game-start screen with Jetpack Compose. There are two cards: a
 * promoted card with a stripe image above a promotion footer, and a two-column banner card showing
 * the name, an optional desktop line and the active match count. Both cards fade to 0.3 alpha when
 * disabled, add a click handler only when one is given, and lay a corner badge over the top-end
 * corner. The private GameBadge composable picks that badge from an explicit badge, the promotion
 * and the favorite flag. Colors come from the game package, and theme colors replace them for some
 * promotions.
 */
package com.obledex.app.feature.gamestart.ui.gamestart.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.foundation.text.appendInlineContent
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.addOutline
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.Placeholder
import androidx.compose.ui.text.PlaceholderVerticalAlign
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em

import com.obledex.app.compose.ui.EloColors
import com.obledex.app.compose.ui.EloShapes
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.EloTypography
import com.obledex.app.compose.ui.BookmarkBadge
import com.obledex.app.compose.ui.EloPlusBadge
import com.obledex.app.compose.ui.GameOfTheWeekBadge
import com.obledex.app.compose.ui.badge
import com.obledex.app.compose.ui.quantityStringResource
import com.obledex.app.compose.ui.toSpanStyle
import com.obledex.app.compose.ui.gamepackage.GamePackageImage
import com.obledex.app.core.business.user.User
import com.obledex.app.core.utils.EloClock
import com.obledex.app.core.utils.epochDay
import com.obledex.app.core.utils.epochMillis
import com.obledex.app.feature.gamestart.R
import com.obledex.app.feature.gamestart.domain.models.GameBadge
import com.obledex.app.feature.gamestart.domain.models.GameStartGame
import com.obledex.app.feature.gamestart.ui.gameprofile.ui.PlayerCount

import org.threeten.bp.ZonedDateTime

/**
 * Works out withPlayerCount from the user: it is true only when gameBookmarks is non-null and
 * holds at least one entry. Every other argument goes unchanged to the overload below, so both
 * overloads draw the same card.
 */
@Composable
fun PromotedGame(
    game: GameStartGame,
    actorUser: User,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    withVersion: Boolean = false,
    promotion: GameStartGame.Promotion? = game.promotion,
    onClick: (() -> Unit)? = null
) = PromotedGame(
    game = game,
    withPlayerCount = !actorUser.gameBookmarks.isNullOrEmpty(),
    modifier = modifier,
    enabled = enabled,
    withVersion = withVersion,
    promotion = promotion,
    onClick = onClick
)

/**
 * The outer Box stacks two layers: the clipped card and, above it, the badge. The badge is pushed
 * 4dp past the top-end corner, so the 12dp rounding does not clip it. Alpha is set only on the
 * inner card, so the badge keeps full opacity when the card is disabled. GameBadge gets no
 * promotion argument, so it reads game.promotion even when a different promotion is passed here.
 */
@Composable
fun PromotedGame(
    game: GameStartGame,
    withPlayerCount: Boolean,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    withVersion: Boolean = false,
    promotion: GameStartGame.Promotion? = game.promotion,
    onClick: (() -> Unit)? = null
) {
    val typography = EloTheme.typography
    val colors = EloTheme.colors
    Box(modifier = modifier) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(12.dp))
                .alpha(if (enabled) 1f else 0.3f)
                .then(onClick?.let {
                    Modifier.clickable(
                        enabled = enabled,
                        onClick = it
                    )
                } ?: Modifier)
        ) {
            Column(modifier = Modifier.fillMaxWidth()) {
                val textColor = Color(game.gamePackage.textColor)
                val backgroundColor = Color(game.gamePackage.backgroundColor)
                GamePackageImage(
                    gamePackage = game.gamePackage,
                    url = game.gamePackage.stripeUrl,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(60.dp)
                ) {
                    // The version tag sits at the bottom-start of the 60dp stripe, and the player
                    // count sits at the bottom-end, so the two don't overlap.
                    if (withVersion) {
                        GameVersion(
                            game = game,
                            textColor = textColor,
                            backgroundColor = backgroundColor,
                            modifier = Modifier.align(Alignment.BottomStart)
                        )
                    }
                    // The count only appears when it was asked for and the range is real. A
                    // package with min 2 and max 4 shows it; one with min and max both 2 does not.
                    val minPlayers = game.gamePackage.realMinPlayerCount
                    val maxPlayers = game.gamePackage.maxPlayerCount
                    if (withPlayerCount && minPlayers != maxPlayers) {
                        // Only the top-start corner of the background is rounded by 6dp; the other
                        // corners stay square, so the chip sits flush in the stripe's bottom-right
                        // corner.
                        PlayerCount(
                            minPlayerCount = minPlayers,
                            modifier = Modifier
                                .align(Alignment.BottomEnd)
                                .background(
                                    backgroundColor,
                                    RoundedCornerShape(topStart = 6.dp, bottomEnd = 0.dp)
                                )
                                .padding(horizontal = 4.dp, vertical = 2.dp),
                            maxPlayerCount = maxPlayers,
                            color = textColor
                        )
                    }
                }
                // The remember computes this pair again whenever the promotion, the theme colors
                // or the package colors change.
                val (brush, contentColor) = remember(promotion, colors, backgroundColor, textColor) {
                    // IsNew gives a solid online color with base-colored text, and Preview gives
                    // the premium gradient. Every other case, including GameOfTheWeek, FirstGame
                    // and null, falls back to the package's own background and text colors.
                    when {
                        promotion == GameStartGame.Promotion.IsNew -> SolidColor(colors.onlineColor) to colors.baseColor
                        promotion == GameStartGame.Promotion.Preview -> Brush.horizontalGradient(
                            listOf(colors.premiumColor1, colors.premiumColor2)
                        ) to colors.premiumContentColor

                        else -> SolidColor(backgroundColor) to textColor
                    }
                }
                // The brush fills the whole footer width. The 6dp vertical padding means that when
                // no promotion text matches, such as with a null promotion, the footer still shows
                // as a 12dp strip in the brush color.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(brush)
                        .padding(vertical = 6.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    when {
                        // Because promotion is a parameter, it smart-casts here, which gives
                        // access to its until date for the subline.
                        promotion is GameStartGame.Promotion.GameOfTheWeek -> {
                            Text(
                                text = stringResource(R.string.game_start_game_game_of_the_week_headline),
                                color = contentColor,
                                style = typography.button
                            )
                            Text(
                                text = gameOfTheWeekAvailabilityText(promotion.until),
                                color = contentColor,
                                style = typography.caption
                            )
                        }

                        // IsNew and Preview are tested with equality rather than a type check,
                        // matching how the brush was chosen above.
                        promotion == GameStartGame.Promotion.IsNew -> {
                            Text(
                                text = stringResource(R.string.game_start_game_new_game),
                                color = contentColor,
                                style = typography.button
                            )
                        }

                        // A non-null title from the promotion takes the place of the default
                        // first-game text.
                        promotion is GameStartGame.Promotion.FirstGame -> {
                            Text(
                                text = promotion.title
                                        ?: stringResource(R.string.game_start_game_promotion_first_game),
                                color = contentColor,
                                style = typography.button
                            )
                        }

                        promotion == GameStartGame.Promotion.Preview -> {
                            Text(
                                text = stringResource(R.string.game_start_game_preview_game),
                                color = contentColor,
                                style = typography.button
                            )
                        }
                    }
                }
            }
        }
        GameBadge(
            game = game,
            colors = colors,
            typography = typography,
            modifier = Modifier
                .align(Alignment.TopEnd)
                .offset(x = 4.dp, y = (-4).dp)
        )
    }
}

/**
 * Works in whole epoch days, so the time of day is ignored. For example, an end day of 105 and a
 * current day of 100 give 5, and the plural resource receives 5 both as the quantity and as the
 * format argument. An end on the current day, or one already past, gives zero or less and falls
 * back to the until text.
 */
@Composable
fun gameOfTheWeekAvailabilityText(endDate: ZonedDateTime): String {
    val endDay = endDate.epochDay
    val currentDay = EloClock.now().epochDay
    val availableDays = (endDay - currentDay).toInt()
    return if (availableDays > 0) quantityStringResource(
        R.plurals.game_start_game_game_of_the_week_subline,
        availableDays,
        availableDays
    ) else {
        // The end date is passed as epoch milliseconds. The format specifier in the string
        // resource decides how that number is shown.
        stringResource(R.string.game_start_game_game_of_the_week_until_subline, endDate.epochMillis)
    }
}

/**
 * Shows at most one badge, and the first matching case wins. The order is: TopTen, then EloPlus or
 * Preview, then GameOfTheWeek, then favorite, then IsNew, then Favorite or Highlight. For example,
 * a favorited game with an IsNew promotion shows the bookmark badge, not the new label. When
 * nothing matches, nothing is drawn.
 */
@Composable
private fun GameBadge(
    game: GameStartGame,
    colors: EloColors,
    typography: EloTypography,
    modifier: Modifier = Modifier,
    badge: GameBadge? = null,
    promotion: GameStartGame.Promotion? = game.promotion
) = when {
    // The smart cast to TopTen exposes rank, which is shown as "#" followed by the integer label.
    // A rank of 3 shows "#3".
    badge is GameBadge.TopTen -> {
        // Theme values are read during composition, outside the draw lambda, and captured by it.
        // The draw block then runs without touching composition locals.
        val brush = Brush.horizontalGradient(
            listOf(EloTheme.colors.primaryColor, EloTheme.colors.secondaryColor)
        )
        val strokeColor = EloTheme.colors.baseColor
        Text(
            text = "#" + stringResource(
                com.obledex.app.ui.foundation.R.string.integer_label,
                badge.rank
            ),
            modifier = modifier
                .drawWithCache {
                    // drawWithCache comes before padding in the chain, so size here includes the
                    // padding and the badge shape covers the whole padded label. The outline is
                    // first filled with the gradient and then stroked at 2dp in the base color.
                    // The stroke is centered on the path, so half of it lies inside the fill.
                    onDrawBehind {
                        val outline = EloShapes.badge.createOutline(size, layoutDirection, this)
                        val path = Path()
                        path.addOutline(outline)
                        drawPath(path, brush)
                        drawPath(path, strokeColor, style = Stroke(2.dp.toPx()))
                    }
                }
                .padding(horizontal = 6.dp, vertical = 4.dp),
            color = EloTheme.colors.baseColor,
            style = EloTheme.typography.subtitle1
        )
    }

    // An explicit EloPlus badge and a Preview promotion both draw the same EloPlus badge.
    badge == GameBadge.EloPlus || promotion == GameStartGame.Promotion.Preview -> EloPlusBadge(modifier)

    promotion is GameStartGame.Promotion.GameOfTheWeek -> {
        GameOfTheWeekBadge(modifier = modifier)
    }

    // The favorite flag only counts when no explicit TopTen or EloPlus badge, Preview promotion or
    // GameOfTheWeek promotion came first.
    game.isFavorite -> {
        BookmarkBadge(modifier = modifier)
    }

    promotion is GameStartGame.Promotion.IsNew -> {
        Text(
            text = stringResource(R.string.game_start_game_promotion_new),
            modifier = modifier
                .badge(
                    color = colors.onlineColor,
                    border = 2.dp,
                    borderColor = colors.baseColor,
                )
                .padding(horizontal = 6.dp, vertical = 4.dp),
            color = colors.baseColor,
            style = typography.overlineBold
        )
    }

    // Favorite and Highlight draw the same stacked tile in the warning color.
    badge == GameBadge.Favorite || badge == GameBadge.Highlight -> Column(
        modifier = modifier
            .badge(
                color = EloTheme.colors.warningColor2,
                border = 2.dp,
                borderColor = EloTheme.colors.baseColor,
                shape = EloShapes.badge,
            )
            .padding(horizontal = 6.dp, vertical = 4.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = "Top", // Todo use string
            color = EloTheme.colors.baseColor,
            style = EloTheme.typography.overline
        )
        Text(
            text = "10", // Todo use string
            color = EloTheme.colors.baseColor,
            style = EloTheme.typography.button
        )
    }

    else -> {}
}

/**
 * The fixed ratio ties height to width. For example, a 162dp-wide item is about 79dp tall. All
 * content is clipped to the badge shape.
 */
@Composable
fun TwoColumnedGameItem(
    modifier: Modifier = Modifier,
    content: @Composable BoxScope.() -> Unit
) = Box(
    modifier = modifier
        .aspectRatio(2.050633f)
        .clip(EloShapes.badge)
) { content() }

/**
 * Unlike PromotedGame, alpha is set on the outer Box, so the badge fades together with the card.
 * The explicit badge is also passed on to GameBadge.
 */
@Composable
fun GameStartGameColumned(
    game: GameStartGame,
    badge: GameBadge?,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    withVersion: Boolean = false,
    withDesktopText: Boolean = false,
    onClick: (() -> Unit)? = null
) {
    Box(modifier = modifier.alpha(if (enabled) 1f else 0.3f)) {
        val colors = EloTheme.colors
        TwoColumnedGameItem(
            modifier = Modifier
                .fillMaxWidth()
                .then(onClick?.let {
                    Modifier.clickable(
                        enabled = enabled,
                        onClick = it
                    )
                } ?: Modifier)
        ) {
            val textColor = Color(game.gamePackage.textColor)
            val backgroundColor = Color(game.gamePackage.backgroundColor)
            // Loads the catalog banner path from the package and fills the whole item. Placeholder
            // text is turned off, so nothing is written over the image while it loads.
            GamePackageImage(
                gamePackage = game.gamePackage,
                url = game.gamePackage.url("marketing/banner/catalog.png"),
                modifier = Modifier.fillMaxSize(),
                withPlaceholderText = false,
            )
            // A Preview promotion swaps the version tag, the name and the match count for a single
            // premium gradient strip at the bottom.
            if (game.promotion == GameStartGame.Promotion.Preview) {
                Text(
                    text = stringResource(R.string.game_start_game_preview_game),
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .fillMaxWidth()
                        .background(
                            Brush.horizontalGradient(
                                listOf(
                                    colors.premiumColor1, colors.premiumColor2
                                )
                            )
                        )
                        .padding(vertical = 2.dp),
                    color = colors.premiumContentColor,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center,
                    style = EloTheme.typography.caption
                )
            } else {
                if (withVersion) {
                    GameVersion(
                        game = game,
                        textColor = textColor,
                        backgroundColor = backgroundColor,
                        modifier = Modifier.align(Alignment.TopStart)
                    )
                }
                // The gradient runs over the lower half of the item: clear at the top, and fully
                // the package background from 80% down. On an 80dp-tall item the row is 40dp tall
                // and opaque from 32dp down, so the text stays readable over the image.
                val gradient = Brush.verticalGradient(
                    0f to Color.Transparent,
                    .8f to backgroundColor,
                    1f to backgroundColor
                )
                Row(
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .fillMaxWidth()
                        .fillMaxHeight(.5f)
                        .background(gradient)
                        .padding(horizontal = 6.dp, vertical = 2.dp),
                    verticalAlignment = Alignment.Bottom
                ) {
                    // weight(1f) lets the name take the width the match count leaves free. When
                    // desktop text is asked for, two lines are allowed. If localization or desktop
                    // is null, the extra line just lets a long name wrap.
                    Text(
                        text = buildAnnotatedString {
                            append(game.gamePackage.name)
                            if (withDesktopText) {
                                game.gamePackage.localization?.desktop?.let {
                                    withStyle(
                                        EloTheme.typography.overline.toSpanStyle(
                                            color = textColor.copy(
                                                alpha = 0.9f
                                            )
                                        )
                                    ) {
                                        // The newline sits inside the styled span, so the second
                                        // line uses the overline style at 90% alpha, while the
                                        // name keeps the caption style.
                                        append("\n")
                                        append(it)
                                    }
                                }
                            }
                        },
                        modifier = Modifier.weight(1f),
                        color = textColor,
                        fontWeight = FontWeight.Bold,
                        maxLines = if (withDesktopText) 2 else 1,
                        overflow = TextOverflow.Ellipsis,
                        style = EloTheme.typography.caption
                    )
                    // The ":i:" id appended here has to match the key in inlineContent, or the
                    // icon is not drawn. The 1em square placeholder makes the icon scale with the
                    // text size.
                    Text(
                        text = buildAnnotatedString {
                            append(
                                stringResource(
                                    com.obledex.app.ui.foundation.R.string.integer_label,
                                    game.activeMatchCount
                                )
                            )
                            append(" ")
                            appendInlineContent(":i:")
                        },
                        color = textColor,
                        style = EloTheme.typography.overlineBold,
                        inlineContent = mapOf(
                            ":i:" to InlineTextContent(
                                Placeholder(
                                    1.em,
                                    1.em,
                                    PlaceholderVerticalAlign.TextCenter
                                )
                            ) {
                                Icon(
                                    painter = painterResource(com.obledex.app.ui.assets.R.drawable.icon_favorite_filled),
                                    contentDescription = null,
                                    modifier = Modifier.fillMaxSize(),
                                    tint = textColor
                                )
                            }
                        )
                    )
                }
            }
        }
        // The badge is placed at top-end, pushed 4dp out of the corner, and uses game.promotion
        // because no promotion is passed.
        GameBadge(
            game = game,
            badge = badge,
            colors = colors,
            typography = EloTheme.typography,
            modifier = Modifier
                .align(Alignment.TopEnd)
                .offset(x = 4.dp, y = (-4).dp)
        )
    }
}

/**
 * The default shape rounds only the bottom-end corner by 6dp, so it fits flush in a top-start
 * corner. Callers choose the alignment themselves; PromotedGame places it at bottom-start with
 * this same default shape.
 */
@Composable
fun GameVersion(
    game: GameStartGame,
    textColor: Color,
    backgroundColor: Color,
    modifier: Modifier = Modifier,
    shape: Shape = RoundedCornerShape(topStart = 0.dp, bottomEnd = 6.dp)
) {
    Text(
        text = "V " + game.gamePackage.version,
        modifier = modifier
            .background(backgroundColor, shape = shape)
            .padding(horizontal = 4.dp, vertical = 2.dp),
        color = textColor,
        fontWeight = FontWeight.Bold,
        style = EloTheme.typography.caption
    )
}
