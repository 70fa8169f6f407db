/*
 * Shows a headline and a horizontally scrolling row of pool-match tiles inside a lazy list that
 * has span support. `poolMatches` adds the headline and the row as two items. `PoolMatches` works
 * out one tile width from the available width and the window size class. It then lays out one
 * `PoolMatchGroup` tile per group, or a placeholder row when there are no groups. Each tile
 * rotates through its group's matches on a random timer, and a tap goes to the locked dialog or
 * the game profile for the match shown at that moment. `PoolMatchAge` adds a live or age label
 * under each tile.
 */
package com.obledex.app.feature.gamestart.ui.desktop

import android.os.Build
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.obledex.app.billing.ui.common.CostBadge
import com.obledex.app.compose.ui.EloButton
import com.obledex.app.compose.ui.EloImage
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.GameIcon
import com.obledex.app.compose.ui.LocalWindowSizeClass
import com.obledex.app.compose.ui.UserAvatar
import com.obledex.app.compose.ui.WindowWidthSizeClass
import com.obledex.app.compose.ui.dialog.showDialog
import com.obledex.app.compose.ui.gamepackage.GamePackageBackground
import com.obledex.app.compose.ui.lazylist.LazyListSpanScope
import com.obledex.app.compose.ui.lazylist.computeItemSize
import com.obledex.app.compose.ui.quantityStringResource
import com.obledex.app.core.android.assets.EloEmptyStateUris
import com.obledex.app.core.business.user.User
import com.obledex.app.core.components.navigator.GameProfileArgs
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.utils.EloClock
import com.obledex.app.feature.gamestart.R
import com.obledex.app.feature.gamestart.ui.gameprofile.ui.PoolMatchShape
import com.obledex.app.feature.poolmatches.domain.models.PlayablePoolMatch
import kotlin.math.ceil
import kotlin.math.max
import kotlin.random.Random
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

/**
 * Shared by the game icon's clip and its border so the two outlines match.
 */
private val GameIconShape = RoundedCornerShape(6.dp)

/**
 * Adds two items with fixed keys and content types, the headline and the row, so the outer list
 * can keep its position and reuse their layouts.
 */
fun LazyListSpanScope.poolMatches(
    actor: User,
    poolMatches: List<PoolMatchGroup>,
    poolMatchesLoading: Boolean,
) {
    item("pool_matches_headline", "headline") {
        Text(
            text = stringResource(R.string.pool_matches_headline),
            Modifier.padding(horizontal = 20.dp),
            color = EloTheme.colors.contentColor,
            style = EloTheme.typography.subtitle1,
        )
    }
    item("pool_matches", "pool_matches") {
        PoolMatches(
            poolMatches,
            poolMatchesLoading,
            Modifier.padding(top = 15.dp),
        )
    }
}

/**
 * Hosts the tile row, the locked-match dialog and the empty state; tile width and spacing are
 * computed here and passed down so tiles and placeholders line up.
 */
@Composable
private fun PoolMatches(
    poolMatches: List<PoolMatchGroup>,
    poolMatchesLoading: Boolean,
    modifier: Modifier = Modifier,
) {
    val navigator = LocalNavigator.current
    val poolMatchesListState = rememberLazyListState()
    // The returned state controls whether the dialog is visible: tiles set it to true, and the
    // dialog's button sets it back to false.
    val poolMatchLockedDialogShown = showDialog { shown ->
        LockedPoolMatchesDialogContent { shown.value = false }
    }

    // Keyed on the first group's gameId, so it runs again whenever a different game leads the
    // list. It scrolls only when the row sits exactly at its start (index 0, offset 0), so a row
    // the user has scrolled is left where it is.
    LaunchedEffect(poolMatches.firstOrNull()?.gameId) {
        if (poolMatchesListState.firstVisibleItemIndex == 0 &&
            poolMatchesListState.firstVisibleItemScrollOffset == 0
            ) {
            poolMatchesListState.animateScrollToItem(0)
        }
    }

    val windowSizeClass = LocalWindowSizeClass.current
    BoxWithConstraints(modifier) {
        // Recomputed only when maxWidth changes. The minimum width is 110dp on Medium or Expanded
        // widths and 82dp otherwise, and the spacing and padding passed in match the row's own
        // 15dp spacing and 20dp content padding.
        val itemSize = remember(maxWidth) {
            computeItemSize(
                maxWidth = maxWidth,
                itemMinWidth = when (windowSizeClass.widthSizeClass) {
                    WindowWidthSizeClass.Medium,
                    WindowWidthSizeClass.Expanded -> 110.dp
                    else -> 82.dp
                },
                itemSpacing = 15.dp,
                itemCount = 1000,
                padding = 20.dp,
            )
        }
        // `spacedBy` with `CenterHorizontally` centers the tiles when they don't fill the width,
        // and keeps 15dp gaps when they overflow and scroll.
        LazyRow(
            Modifier.fillMaxWidth(),
            poolMatchesListState,
            PaddingValues(horizontal = 20.dp),
            horizontalArrangement = Arrangement.spacedBy(15.dp, Alignment.CenterHorizontally),
        ) {
            for (poolMatch in poolMatches) {
                // gameId is the item key, so each game may appear only once; Compose rejects
                // duplicate keys in one lazy list.
                item(key = poolMatch.gameId, contentType = "pool_match") {
                    PoolMatchGroup(
                        poolMatchGroup = poolMatch,
                        itemSize = itemSize,
                        onClick = {
                            if (!it.joinable) {
                                // The match passed in is the one the tile showed at tap time, so a
                                // group can open the dialog at one moment and navigate at another
                                // as its tiles rotate.
                                poolMatchLockedDialogShown.value = true
                            } else {
                                // Opens the game profile with the group's gameId and the id of the
                                // match that was tapped.
                                navigator.navigate(
                                    screenName = ScreenName.GameProfile,
                                    args = GameProfileArgs(gameId = poolMatch.gameId, poolMatchId = it.matchId)
                                )
                            }
                        },
                        modifier = Modifier.animateItem(),
                    )
                }
            }
            // For empty pool matches
            if (poolMatches.isEmpty()) {
                // Gets the same itemSize as real tiles, so the placeholder squares match their
                // width.
                item(key = "pool_matches_empty") {
                    PoolMatchesEmptyState(itemSize, poolMatchesLoading)
                }
            }
        }
    }
}

/**
 * Draws one tile for a group: package background, creator avatar, game icon, labels, an optional
 * cost badge and an age line. `poolMatches` must be non-empty, because `first()` throws on an
 * empty list.
 */
@Composable
private fun PoolMatchGroup(
    poolMatchGroup: PoolMatchGroup,
    itemSize: Dp,
    modifier: Modifier = Modifier,
    onClick: (PlayablePoolMatch) -> Unit
) {
    val gamePackage = poolMatchGroup.gamePackage
    // One colour shared by both labels so they read against the package background.
    val gamePackageTextColor = Color(gamePackage.textColor)

    // Cycles through the group's pool matches at a random interval
    val currentPoolMatch by produceState(poolMatchGroup.poolMatches.first(), poolMatchGroup) {
        // Starts at 1 because the initial value is already element 0. With 3 matches the tile
        // shows 0, then 1, 2, 0, 1… With 1 match it shows the same match again. The producer
        // restarts from element 0 whenever `poolMatchGroup` changes.
        var cursor = 1
        while (isActive) {
            // Waits between 3000 ms (inclusive) and 7000 ms (exclusive), so neighbouring tiles
            // don't switch at the same moment.
            delay(Random.nextInt(3_000, 7_000).toDuration(DurationUnit.MILLISECONDS))
            value = poolMatchGroup.poolMatches[cursor++ % poolMatchGroup.poolMatches.size]
        }
    }
    // The overlay is drawn after the content and covers the whole column, including the badge and
    // the age line. It reads currentPoolMatch at draw time, so it turns on and off as the rotation
    // moves between joinable and locked matches.
    Column(
        modifier = modifier
            .width(itemSize)
            .drawWithContent {
                drawContent()
                if (!currentPoolMatch.joinable) {
                    // A gray fill with the Saturation blend mode removes the colour from what is
                    // beneath it, but that blend mode needs API 29 (Q). Older devices get a 50%
                    // white wash instead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        drawRect(
                            color = Color.Gray,
                            blendMode = BlendMode.Saturation,
                        )
                    } else {
                        drawRect(
                            color = Color.White.copy(alpha = 0.5f),
                            blendMode = BlendMode.SrcOver,
                        )
                    }
                }
            },
    ) {
        // Height comes from the width at a ratio of 82:92; for example, an 82dp-wide tile is 92dp
        // tall.
        Box(
            Modifier
                .fillMaxWidth()
                .aspectRatio(82f / 92f),
            contentAlignment = Alignment.Center
        ) {
            // Only this inner box is clipped and clickable, so the cost badge outside it is
            // neither clipped nor part of the tap target.
            Box(
                Modifier
                    .clip(PoolMatchShape)
                    .clickable { onClick(currentPoolMatch) },
                contentAlignment = Alignment.TopStart
            ) {
                GamePackageBackground(gamePackage, Modifier.fillMaxSize())

                Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
                    // Avatar and icon are each 60% of the padded width, aligned to opposite sides,
                    // so they overlap by 20% of it. The icon is declared last and draws on top,
                    // and both borders use the background colour to separate them.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(start = 12.dp, end = 12.dp, top = 15.dp),
                        contentAlignment = Alignment.TopStart
                    ) {
                        val gamePackageBackgroundColor = Color(gamePackage.backgroundColor)
                        UserAvatar(
                            user = currentPoolMatch.creatorUser,
                            modifier = Modifier.run {
                                align(Alignment.CenterEnd)
                                    .fillMaxWidth(fraction = 0.60f)
                                    .aspectRatio(1f)
                            },
                            borderWidth = 2.dp,
                            borderColor = gamePackageBackgroundColor,
                        )
                        GameIcon(
                            gamePackage.iconUrl,
                            Modifier.run {
                                align(Alignment.CenterStart)
                                    .fillMaxWidth(fraction = 0.60f)
                                    .aspectRatio(1f)
                                    .border(2.dp, gamePackageBackgroundColor, GameIconShape)
                            },
                            shape = GameIconShape,
                        )
                    }
                    // Takes the leftover height so the two labels sit at the bottom of the tile.
                    Spacer(Modifier.weight(1f))

                    // One match shows its creator's name; two or more show the group's match count
                    // through a formatted string.
                    val usernameText =
                        if (poolMatchGroup.poolMatches.size == 1) {
                            currentPoolMatch.creatorUser.username
                        } else {
                            stringResource(
                                R.string.n_offers,
                                poolMatchGroup.poolMatches.size
                            )
                        }
                    Text(
                        text = usernameText,
                        Modifier.padding(horizontal = 4.dp),
                        color = gamePackageTextColor,
                        textAlign = TextAlign.Center,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        style = EloTheme.typography.overline
                    )
                    // The extra bottom padding keeps the package name off the tile's lower edge.
                    Text(
                        text = gamePackage.name,
                        Modifier.padding(horizontal = 4.dp).padding(bottom = 6.dp),
                        color = gamePackageTextColor,
                        textAlign = TextAlign.Center,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        style = EloTheme.typography.overlineBold
                    )
                }
            }

            // Shown only when sorty has a cost and the group is joinable. It is offset 5dp right
            // and 5dp up so it sticks out past the top-right corner.
            poolMatchGroup.sorty.cost?.takeIf { poolMatchGroup.joinable }?.let { cost ->
                CostBadge(cost, Modifier.align(Alignment.TopEnd).offset(5.dp, (-5).dp))
            }
        }
        // Uses sorty, not the rotating match, so the age line stays fixed while the tile cycles.
        PoolMatchAge(
            poolMatchGroup.sorty,
            modifier = Modifier.align(Alignment.CenterHorizontally),
        )
    }
}

/**
 * Labels a match as live, or as minutes or hours since it was created. The time is read once per
 * composition, so the text changes only when this is recomposed.
 */
@Composable
private fun PoolMatchAge(
    poolMatch: PlayablePoolMatch,
    modifier: Modifier = Modifier,
) {
    // A creation date in the future gives a negative value, which the clamps below turn into 1.
    val creationMillisAgo = EloClock.currentTimeMillis() - poolMatch.creationDate.time
    // Minutes are rounded up and clamped to at least 1: 1 ms gives 1, 61 seconds gives 2, 0 gives
    // 1.
    val creationMinutesAgo =
        max(ceil(creationMillisAgo.toDuration(DurationUnit.MILLISECONDS).toDouble(DurationUnit.MINUTES)).toInt(), 1)
    // Whole hours rounded down and clamped to at least 1: 90 minutes gives 1, 5 hours gives 5.
    val creationHoursAgo =
        max(creationMillisAgo.toDuration(DurationUnit.MILLISECONDS).toDouble(DurationUnit.HOURS).toInt(), 1)
    // An online opponent wins over any age. Rounding minutes up means 59 min 30 s becomes 60,
    // which falls to the hours branch, where 0.99 hours truncates to 0 and is clamped to 1.
    val minutesAgoText = when {
        poolMatch.opponentIsOnline ->
            stringResource(R.string.pool_match_live)

        // Under an hour shows minutes; from 60 minutes on, the hour count from above is passed
        // instead. Each count is passed twice: once to pick the plural form, once as the format
        // argument.
        creationMinutesAgo < 60 ->
            quantityStringResource(
                R.plurals.game_profile_pool_matches_minutes_ago,
                creationMinutesAgo,
                creationMinutesAgo,
            )

        else ->
            quantityStringResource(
                R.plurals.game_profile_pool_matches_hours_ago,
                creationHoursAgo,
                creationHoursAgo,
            )
    }
    // The online colour is used only for the live label; ages use the normal content colour.
    Text(
        text = minutesAgoText,
        modifier
            .padding(horizontal = 2.dp)
            .padding(bottom = 2.dp),
        color =
            if (poolMatch.opponentIsOnline)
                EloTheme.colors.onlineColor
            else EloTheme.colors.contentColor,
        textAlign = TextAlign.Center,
        overflow = TextOverflow.Ellipsis,
        maxLines = 1,
        style = EloTheme.typography.overlineBold
    )
}

/**
 * Dialog body shown when a locked tile is tapped: image, title, message and one button. The button
 * only calls onClick, which PoolMatches uses to close the dialog.
 */
@Composable
internal fun LockedPoolMatchesDialogContent(
    onClick: () -> Unit,
) {
    Column(
        modifier = Modifier,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // An aspect ratio of 2 makes the image half as tall as it is wide.
        EloImage(
            EloEmptyStateUris.manyGames,
            modifier = Modifier
                .padding(start = 12.dp, end = 12.dp, top = 20.dp)
                .fillMaxWidth()
                .aspectRatio(2f)
        )
        Text(
            text = stringResource(R.string.locked_pool_matches_title),
            Modifier.padding(start = 24.dp, end = 24.dp, top = 15.dp),
            textAlign = TextAlign.Center,
            style = EloTheme.typography.subtitle1,
            color = EloTheme.colors.contentColor,

            )
        Text(
            text = stringResource(R.string.locked_pool_matches_message),
            Modifier.padding(start = 24.dp, end = 24.dp, top = 12.dp),
            style = EloTheme.typography.body2,
            color = EloTheme.colors.neutralDarkColor,

            )
        // fillMaxWidth comes before the paddings, so the button spans the dialog width less 20dp
        // on each side.
        EloButton(
            text = stringResource(R.string.locked_pool_matches_got_it),
            onClick = onClick,
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 20.dp, bottom = 20.dp)
                .padding(horizontal = 20.dp),
        )
    }
}

/**
 * Placeholder shown when there are no groups: three faded tile shapes, plus a hint once loading
 * ends.
 */
@Composable
private fun PoolMatchesEmptyState(
    itemSize: Dp,
    poolMatchesLoading: Boolean,
) {
    Box(modifier = Modifier, contentAlignment = Alignment.Center) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(15.dp, Alignment.CenterHorizontally),
            verticalAlignment = Alignment.Top
        ) {
            // Three placeholders no matter how wide the row is.
            repeat(3) {
                Column(
                    modifier = Modifier,
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Spacer(
                        modifier = Modifier
                            .size(itemSize)
                            .background(
                                EloTheme.colors.neutralLightColor.copy(alpha = 0.3f),
                                shape = PoolMatchShape
                            ),
                    )
                    // An empty text in the age label's style reserves the height of that line, so
                    // the placeholder is as tall as a real tile with its age line.
                    Text(
                        text = "",
                        modifier = Modifier
                            .padding(horizontal = 2.dp)
                            .padding(bottom = 2.dp),
                        style = EloTheme.typography.overlineBold
                    )
                }
            }
        }
        // The hint is only shown once loading has finished
        if (!poolMatchesLoading) {
            // The hint box is 200dp wide and itemSize tall, aligned top-center, so its centered
            // text sits over the placeholder squares rather than the label lines.
            Box(
                Modifier
                    .align(Alignment.TopCenter)
                    .width(200.dp)
                    .height(itemSize),
                contentAlignment = Alignment.TopStart
            ) {
                Text(
                    text = stringResource(R.string.game_profile_pool_matches_empty_hint),
                    modifier = Modifier.align(Alignment.Center),
                    color = EloTheme.colors.neutralColor,
                    textAlign = TextAlign.Center,
                    style = EloTheme.typography.overline
                )
            }
        }
    }
}
