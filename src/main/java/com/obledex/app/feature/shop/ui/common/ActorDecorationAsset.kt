/*
 * Renders one shop tile for a decoration asset (a profile header or an avatar decoration) as seen
 * by a given user. It draws the preview banner, an optional avatar overlay and corner badges.
 * Below it, one status line is picked in a fixed order: equipped, owned, buyable with a jewel
 * price, or an unlock condition. Status texts come from string resources split on '#', and the
 * `:token:` pieces are swapped for the icons in DecorationAssetInlineContent, so resource tokens
 * and map keys must match exactly. appendAvailableUntil puts an optional end-date line ahead of
 * the price or condition text.
 */
package com.obledex.app.feature.shop.ui.common

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.foundation.text.appendInlineContent
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.ColorMatrix
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.Placeholder
import androidx.compose.ui.text.PlaceholderVerticalAlign
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import com.obledex.app.compose.ui.Avatar
import com.obledex.app.compose.ui.EloImage
import com.obledex.app.compose.ui.EloShapes
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.NewBadge
import com.obledex.app.compose.ui.badge
import com.obledex.app.compose.ui.toSpanStyle
import com.obledex.app.core.application.DecorationAssetUrls
import com.obledex.app.core.business.user.User
import com.obledex.app.core.utils.EloClock
import com.obledex.app.core.utils.epochMillis
import com.obledex.app.feature.shop.domain.models.ActorDecorationAsset
import com.obledex.app.feature.shop.domain.models.DecorationAsset
import com.obledex.app.feature.shop.domain.models.PurchaseConditionType
import com.obledex.app.ui.assets.AssetUris
import org.threeten.bp.ZonedDateTime

/**
 * Maps each inline token to an icon sized in em, so icons scale with the text style. For example,
 * at 14sp a 1.2em slot is a 16.8sp square and the heart's 0.8em slot is 11.2sp. A token only
 * renders if its key matches a piece produced by splitting the string on '#' and is passed to
 * appendInlineContent. The puzzle-piece keys equal the PuzzlePiece condition type names, because
 * those names are fed into the string as format arguments.
 */
val DecorationAssetInlineContent = mapOf(
    ":jewels:" to InlineTextContent(
        placeholder = Placeholder(width = 1.2.em, height = 1.2.em, placeholderVerticalAlign = PlaceholderVerticalAlign.TextCenter),
        children = {
            EloImage(
                data = "asset://images/jewel.webp",
            )
        },
    ),
    "PuzzlePieceBlue" to InlineTextContent(
        placeholder = Placeholder(width = 1.2.em, height = 1.2.em, placeholderVerticalAlign = PlaceholderVerticalAlign.TextCenter),
        children = {
            EloImage(
                data = AssetUris.create("tournament/daily5.webp"),
            )
        },
    ),
    "PuzzlePieceSilver" to InlineTextContent(
        placeholder = Placeholder(width = 1.2.em, height = 1.2.em, placeholderVerticalAlign = PlaceholderVerticalAlign.TextCenter),
        children = {
            EloImage(
                data = AssetUris.create("tournament/daily2.webp"),
            )
        },
    ),
    "PuzzlePieceGold" to InlineTextContent(
        placeholder = Placeholder(width = 1.2.em, height = 1.2.em, placeholderVerticalAlign = PlaceholderVerticalAlign.TextCenter),
        children = {
            EloImage(
                data = AssetUris.create("tournament/daily1.webp"),
            )
        },
    ),
    "PuzzlePieceRuby" to InlineTextContent(
        placeholder = Placeholder(width = 1.2.em, height = 1.2.em, placeholderVerticalAlign = PlaceholderVerticalAlign.TextCenter),
        children = {
            EloImage(
                data = AssetUris.create("tournament/daily0.webp"),
            )
        },
    ),
    ":heart:" to InlineTextContent(
        placeholder = Placeholder(width = 0.8.em, height = 0.8.em, placeholderVerticalAlign = PlaceholderVerticalAlign.TextCenter),
        children = {
            Icon(
                painter = painterResource(com.obledex.app.ui.assets.R.drawable.icon_favorite_filled),
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                tint = EloTheme.colors.systemRedColor
            )
        },
    ),
    ":check:" to InlineTextContent(
        placeholder = Placeholder(width = 1.2.em, height = 1.2.em, placeholderVerticalAlign = PlaceholderVerticalAlign.TextCenter),
        children = {
            Icon(
                painter = painterResource(com.obledex.app.ui.assets.R.drawable.icon_check),
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                tint = EloTheme.colors.onlineColor
            )
        },
    ),
)

/**
 * A saturation of 0 strips all colour, so anything drawn with this filter shows in grayscale. It
 * marks avatar previews and decorations that are not yet fully earned.
 */
private val GrayColorFilter = ColorFilter.colorMatrix(ColorMatrix().apply {
    setToSaturation(0f)
})

/**
 * Pass `now` to enable the "new" badge; left null, that badge never shows. The unlocked badge does
 * not use `now` and reads EloClock itself.
 */
@Composable
fun DecorationAssetItem(
    actor: User,
    item: ActorDecorationAsset,
    modifier: Modifier = Modifier,
    now: ZonedDateTime? = null,
) {
    // The outer Box lets the owned or new badge sit over the tile's top-end corner without
    // affecting the Column layout.
    Box(
        modifier = modifier
    ) {
        // Avatar tiles get 20dp spacing, not 4dp, because the avatar overlay is pushed 7dp below
        // the banner's bottom edge and its decoration is drawn larger still.
        Column(
            verticalArrangement = Arrangement.spacedBy(if (item.asset.type.category == DecorationAsset.Category.Avatar) 20.dp else 4.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Box {
                // The banner keeps a 2.048:1 ratio, so a 300dp-wide tile is about 146.5dp tall. An
                // equipped asset, whether header or avatar decoration, gets a 2dp border in the
                // same shape as the clip.
                Box(
                    modifier = Modifier.Companion
                        .fillMaxWidth()
                        .aspectRatio(2.048f)
                        .clip(EloShapes.badge)
                        .then(
                            if (item.asset.identifier == actor.profileHeaderAsset || item.asset.identifier == actor.avatarDecorationAsset)
                                Modifier.border(2.dp, EloTheme.colors.onlineColor, EloShapes.badge)
                            else Modifier
                        ),
                ) {
                    // Avatar decorations pass a null identifier here, so their banner is whatever
                    // profileHeaderUrl gives for no header rather than the decoration itself. The
                    // decoration image is drawn separately on the avatar below.
                    val profileHeaderURL = DecorationAssetUrls.profileHeaderUrl(
                        if (item.asset.type.category == DecorationAsset.Category.Avatar) null else item.asset.identifier,
                        EloTheme.colors.isLight
                    )
                    // Split rendering applies only to header assets with progress below 1.
                    // Avatars, and headers at progress 1 or above, take the single-image branch.
                    if (item.asset.type.category != DecorationAsset.Category.Avatar && item.progress < 1f) {
                        // Faded layer, at 30% alpha, clipped by the inverse progress shape. It is
                        // drawn first so the full-opacity copy paints over it.
                        EloImage(
                            data = profileHeaderURL,
                            modifier = Modifier.Companion
                                .fillMaxSize()
                                .clip(ProgressClipShape(item.progress, isInverse = true)),
                            alpha = 0.3f,
                        )
                        // Full-opacity copy of the same URL, clipped by the non-inverse shape
                        // built from the same progress value.
                        EloImage(
                            data = profileHeaderURL,
                            modifier = Modifier.Companion.fillMaxSize().clip(ProgressClipShape(item.progress)),
                        )
                    } else {
                        // Avatar-category banners are always grayscale, whatever the progress;
                        // header banners here keep full colour.
                        EloImage(
                            data = profileHeaderURL,
                            modifier = Modifier.Companion.fillMaxSize(),
                            colorFilter = if (item.asset.type.category == DecorationAsset.Category.Avatar) GrayColorFilter else null,
                        )
                    }
                    // The "animated" label is pinned to the banner's bottom-end, with only its
                    // top-start corner rounded to fit the corner.
                    if (item.asset.lottieAnimatable) {
                        Text(
                            modifier = Modifier.Companion
                                .align(Alignment.BottomEnd)
                                .badge(EloTheme.colors.neutralColor, 2.dp, EloTheme.colors.baseColor, RoundedCornerShape(topStart = 6.dp))
                                .padding(horizontal = 6.dp, vertical = 4.dp),
                            text = stringResource(com.obledex.app.feature.shop.R.string.decoration_asset_animated),
                            color = EloTheme.colors.baseColor,
                            style = EloTheme.typography.overlineBold,
                        )
                    }
                }
                // This reads the clock directly, so the result can differ from the `now` passed in
                // for the new badge.
                if (item.asset.isUnlocked(EloClock.now())) {
                    UnlockedBadge(
                        modifier = Modifier.Companion
                            .align(Alignment.TopEnd)
                            .offset(x = 3.dp, y = (-3).dp)
                    )
                }
                // For avatar decorations, the user's own avatar is overlaid at bottom-centre and
                // offset 7dp down, so it overhangs the banner.
                if (item.asset.type.category == DecorationAsset.Category.Avatar) {
                    // The decoration is drawn in outerContent at 1.5x the avatar's size: 58dp
                    // becomes 87dp, overflowing 14.5dp per side. Both the avatar and the
                    // decoration go gray while progress is below 1.
                    Avatar(
                        modifier = Modifier.Companion
                            .align(Alignment.BottomCenter)
                            .size(58.dp)
                            .offset(y = 7.dp),
                        url = actor.avatarURL,
                        borderWidth = 3.dp,
                        borderColor = EloTheme.colors.baseColor,
                        colorFilter = if (item.progress < 1f) GrayColorFilter else null,
                        outerContent = {
                            EloImage(
                                data = DecorationAssetUrls.profileHeaderUrl(
                                    item.asset.identifier,
                                    EloTheme.colors.isLight
                                ),
                                modifier = Modifier.Companion.matchParentSize().scale(1.5f),
                                colorFilter = if (item.progress < 1f) GrayColorFilter else null,
                            )
                        }
                    )
                }
            }
            // This is the same equipped test used for the banner border. It is checked first, so
            // an equipped item shows "equipped" even when it is also owned.
            val equipped = item.asset.identifier == actor.profileHeaderAsset || item.asset.identifier == actor.avatarDecorationAsset
            if (equipped) {
                Text(
                    modifier = Modifier.Companion.fillMaxWidth(),
                    text = stringResource(com.obledex.app.feature.shop.R.string.decoration_asset_equipped),
                    color = EloTheme.colors.onlineColor,
                    style = EloTheme.typography.caption,
                    textAlign = TextAlign.Companion.Center,
                )
            }
            else if (item.owned) {
                Text(
                    modifier = Modifier.Companion.fillMaxWidth(),
                    text = stringResource(com.obledex.app.feature.shop.R.string.decoration_asset_owned),
                    color = EloTheme.colors.onlineColor,
                    style = EloTheme.typography.caption,
                    textAlign = TextAlign.Companion.Center,
                )
            }
            else if (item.buyable) {
                // Price line: an optional availability line, then the price string with ':jewels:'
                // shown as the jewel icon.
                Text(
                    modifier = Modifier.Companion.fillMaxWidth(),
                    text = buildAnnotatedString {
                        // appendAvailableUntil ends with a newline, so the price starts on its own
                        // line only when an end date exists.
                        item.asset.endDate?.let { appendAvailableUntil(it) }
                        // '#' separates plain text from tokens that are rendered as inline content
                        stringResource(
                            com.obledex.app.feature.shop.R.string.decoration_asset_purchase_jewels_price,
                            item.jewelsPrice
                        ).split("#").forEach {
                            // Pieces are compared whole. For example, "Buy #:jewels:# 120" splits
                            // into "Buy ", ":jewels:" and " 120", and only the middle piece
                            // becomes the icon. Any other text, including unknown tokens, is
                            // appended as it is.
                            when (it) {
                                ":jewels:" -> appendInlineContent(it)
                                else -> append(it)
                            }
                        }
                    },
                    color = EloTheme.colors.contentColor,
                    style = EloTheme.typography.button,
                    textAlign = TextAlign.Companion.Center,
                    inlineContent = DecorationAssetInlineContent,
                )
            }
            else {
                // When the asset is neither equipped, owned nor buyable and has no purchase
                // condition, no status line is drawn at all.
                val condition = item.asset.purchaseCondition
                if (condition != null) {
                    // Each condition type maps to its own string, taking the user's current count
                    // (purchaseConditionCount) and the required count (condition.count) as format
                    // arguments, except Premium, which takes none.
                    Text(
                        modifier = Modifier.Companion.fillMaxWidth(),
                        text = buildAnnotatedString {
                            item.asset.endDate?.let { appendAvailableUntil(it) }
                            when (condition.type) {
                                PurchaseConditionType.TotalMatchCount -> {
                                    append(
                                        stringResource(
                                            com.obledex.app.feature.shop.R.string.decoration_asset_purchase_condition_total_match_count,
                                            item.purchaseConditionCount,
                                            condition.count
                                        )
                                    )
                                }

                                PurchaseConditionType.Premium -> {
                                    append(
                                        stringResource(
                                            com.obledex.app.feature.shop.R.string.decoration_asset_purchase_condition_premium
                                        )
                                    )
                                }

                                PurchaseConditionType.TotalGameMatchCount -> {
                                    append(
                                        stringResource(
                                            com.obledex.app.feature.shop.R.string.decoration_asset_purchase_condition_total_game_match_count,
                                            item.purchaseConditionCount,
                                            condition.count
                                        )
                                    )
                                }

                                PurchaseConditionType.EloAge -> {
                                    append(
                                        stringResource(
                                            com.obledex.app.feature.shop.R.string.decoration_asset_purchase_condition_elo_age,
                                            item.purchaseConditionCount,
                                            condition.count
                                        )
                                    )
                                }

                                // Both support types share one string, and only its ':heart:'
                                // piece becomes the red heart icon.
                                PurchaseConditionType.EloTotalSupport, PurchaseConditionType.EloSupport -> {
                                    stringResource(
                                        com.obledex.app.feature.shop.R.string.decoration_asset_purchase_condition_elo_support,
                                        item.purchaseConditionCount,
                                        condition.count
                                    ).split("#").forEach {
                                        when (it) {
                                            ":heart:" -> appendInlineContent(it)
                                            else -> append(it)
                                        }
                                    }
                                }

                                // condition.type.name is passed as the third format argument, so a
                                // '#'-delimited slot in the string can hold, for example,
                                // "PuzzlePieceGold". The split then sees that name as a token and
                                // draws the matching DecorationAssetInlineContent image.
                                PurchaseConditionType.PuzzlePieceBlue, PurchaseConditionType.PuzzlePieceSilver, PurchaseConditionType.PuzzlePieceGold, PurchaseConditionType.PuzzlePieceRuby -> {
                                    stringResource(
                                        com.obledex.app.feature.shop.R.string.decoration_asset_purchase_condition_puzzle_piece,
                                        item.purchaseConditionCount,
                                        condition.count,
                                        condition.type.name,
                                    ).split("#").forEach {
                                        when (it) {
                                            "PuzzlePieceBlue", "PuzzlePieceSilver", "PuzzlePieceGold", "PuzzlePieceRuby" -> appendInlineContent(it)
                                            else -> append(it)
                                        }
                                    }
                                }
                            }
                        },
                        color = EloTheme.colors.contentColor,
                        style = EloTheme.typography.button,
                        textAlign = TextAlign.Companion.Center,
                        inlineContent = DecorationAssetInlineContent,
                    )
                }
            }
        }
        // The owned check badge takes priority: an owned asset never shows the "new" badge, even
        // when isNew would be true.
        if (item.owned) {
            Box(
                modifier = Modifier.Companion
                    .align(Alignment.TopEnd)
                    .offset(x = 4.dp, y = (-4).dp)
                    .badge(EloTheme.colors.onlineColor, 2.dp, EloTheme.colors.baseColor)
                    .padding(5.dp),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    modifier = Modifier.Companion.size(16.dp),
                    painter = painterResource(com.obledex.app.ui.assets.R.drawable.icon_check),
                    contentDescription = null,
                    tint = EloTheme.colors.baseColor
                )
            }
        }
        else if (now != null && item.asset.isNew(now)) {
            // The new badge uses the same 4dp outward offset as the check badge, so the two take
            // the same corner position.
            NewBadge(
                modifier = Modifier.Companion
                    .align(Alignment.TopEnd)
                    .offset(x = 4.dp, y = (-4).dp),
                badgeColor = EloTheme.colors.primaryColor,
                textStyle = EloTheme.typography.overlineBold,
            )
        }
    }
}

/**
 * This is marked Composable because stringResource and EloTheme can only be read during
 * composition, so it may only run inside a composable's buildAnnotatedString block.
 */
@Composable
private fun AnnotatedString.Builder.appendAvailableUntil(time: ZonedDateTime): AnnotatedString.Builder {
    // Only the availability text gets the caption style in primary colour. The text appended after
    // the block keeps the Text's own style.
    withStyle(EloTheme.typography.caption.toSpanStyle(EloTheme.colors.primaryColor)) {
        append(
            stringResource(
                com.obledex.app.feature.shop.R.string.decoration_asset_available_until,
                time.epochMillis
            )
        )
    }
    // The newline puts whatever the caller appends next (price or condition) on a separate line.
    append("\n")
    // It returns the same builder, allowing chained calls; the callers here ignore the result.
    return this
}
