/*
 * Draws full-width, 34dp-tall section headers for lists, inset 12dp on each side with 6dp rounded
 * corners. Three ListDivider overloads cover a brush background with an optional label and slot, a
 * bare clipped slot, and a cropped image behind an optional label. GameGenreDivider maps a genre
 * to a banner image, a text colour and a localized label, then hands them to the image overload.
 * Every label is one centred, ellipsized line in the theme's button style.
 */
package com.obledex.app.compose.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.rememberAsyncImagePainter
import com.obledex.app.core.business.gamepackage.GameGenre
import com.obledex.app.ui.assets.R
import com.obledex.app.ui.foundation.R as FoundationR

@Composable
internal fun ListDivider(
    modifier: Modifier = Modifier,
    text: String? = null,
    background: Brush = SolidColor(EloTheme.colors.neutralLightColor),
    textColor: Color = EloTheme.colors.contentColor,
    content: @Composable (BoxScope.() -> Unit)? = null,
) {
    // Padding is applied before background, so the 12dp side margins stay uncoloured and the
    // rounded brush fills only the inset area.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .padding(start = 12.dp, end = 12.dp)
            .background(background, RoundedCornerShape(6.dp))
            .height(34.dp),
        contentAlignment = Alignment.Center,
    ) {
        // The label is emitted before the slot, so when both are given the slot content draws on
        // top of the label, both centred in the same Box.
        if (text != null) ListDividerText(text, textColor)
        content?.invoke(this)
    }
}

@Composable
internal fun ListDividerText(
    it: String,
    textColor: Color = EloTheme.colors.contentColor,
) {
    Text(
        modifier = Modifier.padding(horizontal = 4.dp),
        text = it,
        color = textColor,
        textAlign = TextAlign.Center,
        overflow = TextOverflow.Ellipsis,
        softWrap = false,
        maxLines = 1,
        style = EloTheme.typography.button,
    )
}

@Composable
internal fun ListDivider(
    modifier: Modifier = Modifier,
    content: @Composable BoxScope.() -> Unit,
) {
    // Unlike the brush overload, nothing is painted behind the slot here; the clip only trims
    // whatever the slot draws to the 6dp corners.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .padding(start = 12.dp, end = 12.dp)
            .clip(RoundedCornerShape(6.dp))
            .height(34.dp),
        contentAlignment = Alignment.Center,
    ) {
        content()
    }
}

@Composable
internal fun ListDivider(
    painter: Painter,
    modifier: Modifier = Modifier,
    text: String? = null,
    textColor: Color = EloTheme.colors.contentColor,
) {
    // The extra 6dp top and bottom padding sits outside the height, so this variant occupies 46dp
    // vertically (6 + 34 + 6), while the other overloads occupy 34dp.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .padding(start = 12.dp, top = 6.dp, end = 12.dp, bottom = 6.dp)
            .clip(RoundedCornerShape(6.dp))
            .height(34.dp),
        contentAlignment = Alignment.Center,
    ) {
        // The image is emitted first so the label sits over it; Crop scales the banner to cover
        // the whole 34dp strip, and the null description marks it as decorative.
        Image(
            modifier = Modifier.fillMaxSize(),
            painter = painter,
            contentDescription = null,
            contentScale = ContentScale.Crop,
        )
        if (text != null) {
            // These settings match ListDividerText but are written inline, so a style change must
            // be made in both places.
            Text(
                modifier = Modifier.padding(horizontal = 4.dp),
                text = text,
                color = textColor,
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                softWrap = false,
                maxLines = 1,
                style = EloTheme.typography.button,
            )
        }
    }
}

@Composable
internal fun GameGenreDivider(
    genre: GameGenre,
    modifier: Modifier,
) {
    // Keyed on genre, the drawable and colour pair is rebuilt only when the genre changes.
    // Dark-text banners use the light palette's content colour whatever theme is active.
    val (banner, bannerTextColor) = remember(genre) {
        when (genre) {
            GameGenre.ArcadeAndAction -> R.drawable.action_banner to Color.White
            GameGenre.DiceAndCards -> R.drawable.dice_banner to EloTheme.lightColors.contentColor
            GameGenre.PuzzleAndBoard -> R.drawable.strategy_banner to EloTheme.lightColors.contentColor
            GameGenre.WordAndTrivia -> R.drawable.word_banner to Color.White
            GameGenre.Classics -> R.drawable.classics_banner to EloTheme.lightColors.contentColor
        }
    }
    // stringResource is composable, so the label is resolved on every composition instead of
    // inside remember, which also picks up locale changes.
    val text = when (genre) {
        GameGenre.ArcadeAndAction -> stringResource(FoundationR.string.game_genre_arcade_and_action)
        GameGenre.DiceAndCards -> stringResource(FoundationR.string.game_genre_dice_and_cards)
        GameGenre.PuzzleAndBoard -> stringResource(FoundationR.string.game_genre_puzzle_and_board)
        GameGenre.WordAndTrivia -> stringResource(FoundationR.string.game_genre_word_and_trivia)
        GameGenre.Classics -> stringResource(FoundationR.string.game_category_classics)
    }
    ListDivider(
        modifier = modifier,
        painter = rememberAsyncImagePainter(model = banner),
        text = text,
        textColor = bannerTextColor,
    )
}
