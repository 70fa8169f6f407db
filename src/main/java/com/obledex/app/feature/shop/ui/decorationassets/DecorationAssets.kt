/*
 * Shows the shop's decoration-asset list from DecorationAssetsViewModel state: a loading indicator
 * until the state is Loaded, then a jewel-balance row above a lazy list of asset tiles. The tiles
 * are grouped into rows by lazyListSpanScope's row builder with a span argument of 2, either with
 * a headline per section or as one continuous grid, chosen by the state's showSegments flag.
 * Tapping a tile navigates to ScreenName.BuyDecorationAsset with that asset's identifier.
 * DecorationAssetsRow and RowContent lay out each row, and partial rows are filled with weighted
 * spacers so tiles keep the same width.
 */
package com.obledex.app.feature.shop.ui.decorationassets

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import org.koin.compose.koinInject
import org.threeten.bp.ZonedDateTime

import com.obledex.app.billing.ui.common.ActorJewels
import com.obledex.app.compose.ui.clickableNoIndication
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.ListHeaderView
import com.obledex.app.compose.ui.Loading
import com.obledex.app.compose.ui.LocalWindowSizeClass
import com.obledex.app.compose.ui.lazylist.ItemContent
import com.obledex.app.compose.ui.lazylist.LazyListSpanRowScope
import com.obledex.app.compose.ui.lazylist.lazyListSpanScope
import com.obledex.app.compose.ui.navigation.viewModel
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.utils.EloClock
import com.obledex.app.feature.shop.domain.models.BuyDecorationAssetArgs
import com.obledex.app.feature.shop.domain.models.DecorationAsset
import com.obledex.app.feature.shop.ui.common.DecorationAssetItem
import com.obledex.app.feature.shop.R

@Composable
fun DecorationAssets() {
    val viewModel = viewModel<DecorationAssetsViewModel>()
    val state by viewModel.state.collectAsState()
    val onEvent = remember(viewModel) { viewModel::handleEvent }
    val navigator = koinInject<EloNavigation>()
    // Binding the delegated state to a local val allows the smart cast to Loaded in the branch
    // below, which a delegated property cannot get directly.
    when (val loaded = state) {
        DecorationAssetsViewModel.State.Loading -> Loading()
        is DecorationAssetsViewModel.State.Loaded -> CompositionLocalProvider(
            LocalContentColor provides EloTheme.colors.contentColor,
        ) {
            val windowSizeClass = LocalWindowSizeClass.current
            // The clock is read once per composition and the same instant is handed to every tile,
            // so all tiles in one frame are judged against one time.
            val now = EloClock.now()
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 6.dp),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.Top,
                ) {
                    ActorJewels(
                        actor = loaded.actor,
                        jewels = loaded.jewels,
                        modifier = Modifier.padding(end = 15.dp),
                    )
                }
                // weight(1f) makes the list take all height the Column has left below the jewels
                // row, so the list scrolls inside that space.
                LazyColumn(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    contentPadding = PaddingValues(top = 24.dp, bottom = 50.dp),
                ) {
                    lazyListSpanScope(this, windowSizeClass) {
                        item(
                            key = "header",
                        ) {
                            // Only the three listed types get their own title, and any other type
                            // falls back to the generic string.
                            val title = when (loaded.type) {
                                DecorationAsset.Type.ProfileHeaderGame -> stringResource(R.string.decoration_asset_type_game)
                                DecorationAsset.Type.ProfileHeaderPuzzle -> stringResource(R.string.decoration_asset_type_puzzle)
                                DecorationAsset.Type.AvatarAccessory -> stringResource(R.string.decoration_asset_type_accessory)
                                else -> stringResource(R.string.decoration_asset_type_generic)
                            }
                            ListHeaderView(
                                headline = title,
                                paddingValues = PaddingValues(0.dp),
                            )
                        }
                        if (loaded.showSegments) {
                            loaded.sections.forEach { section ->
                                val segmentKey = section.gamePackage?.id ?: section.group?.name
                                item(
                                    key = "section_headline_$segmentKey",
                                    contentType = "headline",
                                ) {
                                    // The headline checks the group first and then the game
                                    // package, the reverse of the key's order above. A section
                                    // with neither gets the general label.
                                    val headline = when {
                                        section.group != null -> section.group.asString()
                                        section.gamePackage != null -> section.gamePackage.name
                                        else -> stringResource(R.string.decoration_assets_general)
                                    }
                                    ListHeaderView(
                                        headline = headline,
                                        paddingValues = PaddingValues(vertical = 6.dp),
                                    )
                                }
                                // Each section gets its own rows block, so its assets start on a
                                // fresh row and never share a row with the previous section's
                                // tiles.
                                rows({ items, maxLineSpan -> DecorationAssetsRow(items, maxLineSpan) }, 2) {
                                    emitSection(section, loaded, navigator, now)
                                }
                            }
                        } else {
                            // Without segments, all sections' assets feed one rows block, so rows
                            // run on across section boundaries and no section headlines are shown.
                            rows({ items, maxLineSpan -> DecorationAssetsRow(items, maxLineSpan) }, 2) {
                                loaded.sections.forEach { section ->
                                    emitSection(section, loaded, navigator, now)
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Adds one lazy item per asset in the section, keyed by the asset identifier, so the same asset
 * keeps its item state when the list changes.
 */
private fun LazyListSpanRowScope.emitSection(
    section: DecorationAssetsViewModel.Section,
    loaded: DecorationAssetsViewModel.State.Loaded,
    navigator: EloNavigation,
    now: ZonedDateTime,
) {
    section.assets.forEach { asset ->
        item(
            key = "asset_${asset.asset.identifier}",
            contentType = "asset",
        ) {
            // The click lambda captures this asset's identifier and opens the purchase screen for
            // exactly that asset.
            val decorationModifier = Modifier.clickableNoIndication {
                navigator.navigate(
                    ScreenName.BuyDecorationAsset,
                    BuyDecorationAssetArgs(asset.asset.identifier),
                )
            }
            DecorationAssetItem(
                actor = loaded.actor,
                item = asset,
                modifier = decorationModifier,
                now = now,
            )
        }
    }
}

/**
 * Maps each group to its display string. Because the when is used as an expression without an else
 * branch, a new Group value will not compile until it gets a branch here.
 */
@Composable
private fun DecorationAsset.Group.asString(): String {
    return stringResource(
        when (this) {
            DecorationAsset.Group.Headgear -> R.string.decoration_group_headgear
            DecorationAsset.Group.Flower -> R.string.decoration_group_flower
            DecorationAsset.Group.Soccer -> R.string.decoration_group_soccer
            DecorationAsset.Group.Collectible -> R.string.decoration_group_collectible
            DecorationAsset.Group.Seasonal -> R.string.decoration_group_seasonal
            DecorationAsset.Group.Elo -> R.string.decoration_group_elo
            DecorationAsset.Group.Frame -> R.string.decoration_group_frame
            DecorationAsset.Group.Animal -> R.string.decoration_group_animal
            DecorationAsset.Group.Mood -> R.string.decoration_group_mood
        }
    )
}

/**
 * Lays out one span row at full width with 35dp side padding and 12dp gaps, centred horizontally,
 * and passes the row's items and the line span on to RowContent.
 */
@Composable
internal fun DecorationAssetsRow(
    items: List<ItemContent>,
    maxLineSpan: Int,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                horizontal = 35.dp,
            ),
        horizontalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.Top,
    ) {
        RowContent(composables = items, maxLineSpan = maxLineSpan)
    }
}

@Composable
private fun RowScope.RowContent(
    composables: List<ItemContent>,
    maxLineSpan: Int,
) {
    // A lone item is held to half the width instead of getting weight 1, so with a span of 2 it
    // matches the width of a tile in a full two-item row instead of stretching across the line.
    if (composables.size == 1) {
        Box(modifier = Modifier.fillMaxWidth(0.5f), contentAlignment = Alignment.TopStart) {
            // The index passed to content is the item's position within this row, which is 0 for
            // the lone item.
            composables[0].content(0)
        }
    } else {
        // Sums the span counts of the items in this row. Each item's Box still gets weight 1
        // whatever its spanCount is.
        var totalSpanInLine = 0
        // For example, with maxLineSpan 3 and two items of span 1, the total is 2. One spacer is
        // added, and the three equal weights give each tile a third of the row. If the total
        // reaches or passes maxLineSpan, repeat runs zero times.
        composables.forEachIndexed { index, item ->
            totalSpanInLine += item.spanCount
            Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                item.content(index)
            }
        }
        // Fill the unused span with empty weighted slots so items keep an even width.
        repeat(maxLineSpan - totalSpanInLine) { Spacer(Modifier.weight(1.0f)) }
    }
}
