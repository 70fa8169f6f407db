/*
 * Renders the shop's decoration-asset screen as a composable that obtains a
 * ShopDecorationAssetsViewModel, collects its state, and shows either a loading indicator or a
 * scrolling list of asset sections. The view model receives Start when the composable enters
 * composition and Stop when it leaves. Each loaded section produces a headline, a two-per-row grid
 * of asset items that open the buy screen on tap, and a show-all button when the section holds
 * more assets than it lists.
 */
package com.obledex.app.feature.shop.ui.shop

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.EloTextButton
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.ListHeaderView
import com.obledex.app.compose.ui.LocalWindowSizeClass
import com.obledex.app.compose.ui.Loading
import com.obledex.app.compose.ui.clickableNoIndication
import com.obledex.app.compose.ui.lazylist.lazyListSpanScope
import com.obledex.app.compose.ui.navigation.LocalViewModel
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationViewModel
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.utils.EloClock
import com.obledex.app.feature.shop.R
import com.obledex.app.feature.shop.ui.decorationassets.DecorationAssetsRow
import com.obledex.app.feature.shop.domain.models.BuyDecorationAssetArgs
import com.obledex.app.feature.shop.domain.models.DecorationAsset
import com.obledex.app.feature.shop.ui.common.DecorationAssetItem
import com.obledex.app.feature.shop.ui.shop.viewmodel.ShopDecorationAssetsViewModel
import com.obledex.app.feature.shop.ui.shop.viewmodel.ShopDecorationAssetsViewModel.Event
import com.obledex.app.feature.shop.ui.shop.viewmodel.ShopDecorationAssetsViewModel.State

import org.koin.compose.koinInject
import org.koin.core.context.GlobalContext

@Composable
fun ShopDecorationAssets() {
    // This empty array is the remember key and is also spread into getViewModel, so no extra
    // arguments are passed.
    val parameters = arrayOf<Any?>()
    // The root navigation comes from the Koin global root scope. It is used only as the fallback
    // source of the current screen's view model and for the error message below.
    val rootNavigation = GlobalContext.get().scopeRegistry.rootScope.get<EloNavigation>()
    val screenViewModel = LocalViewModel.current
    // Resolve the view model from the local provider or from the current screen entry
    val viewModel: ShopDecorationAssetsViewModel = remember(parameters) {
        val owner = screenViewModel
            ?: rootNavigation.navigatorController.state.value.currentScreen?.viewModel
        // If neither the local provider nor the current screen supplies an owner, requireNotNull
        // throws IllegalArgumentException naming the current screen.
        requireNotNull(owner) {
            "no view model associated with screen ${rootNavigation.navigatorController.state.value.currentScreen?.name}"
        }
        // The owner may already be this view model. Otherwise it is cast to NavigationViewModel
        // and asked for a child view model, and the cast throws ClassCastException if it is
        // neither.
        if (owner is ShopDecorationAssetsViewModel) {
            owner
        } else {
            (owner as NavigationViewModel).getViewModel(ShopDecorationAssetsViewModel::class, *parameters)
        }
    }
    val state = viewModel.state.collectAsState()
    val onEvent = remember(viewModel) { viewModel::handleEvent }
    // This injected navigation handles the click targets below and is separate from the root
    // navigation used for lookup.
    val navigation = koinInject<EloNavigation>()
    // Because the effect is keyed on the view model, a new instance makes the old one receive Stop
    // before the new one receives Start.
    DisposableEffect(viewModel) {
        viewModel.handleEvent(Event.Start)
        onDispose {
            viewModel.handleEvent(Event.Stop)
        }
    }
    val s = state.value
    when (s) {
        State.Loading -> {
            Loading()
        }

        is State.Loaded -> {
            val wsc = LocalWindowSizeClass.current
            // The time is read once per composition of this branch, so every asset item receives
            // the same instant.
            val now = EloClock.now()
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(top = 24.dp, bottom = 60.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                lazyListSpanScope(this, wsc) {
                    for (section in s.sections) {
                        // Lazy list keys must be unique, so each section type can appear only
                        // once. The shared content type lets headlines reuse each other's
                        // compositions.
                        item("section_headline_${section.type}", "headline") {
                            // Any type other than the three named here falls back to the generic
                            // title.
                            val title = when (section.type) {
                                DecorationAsset.Type.AvatarAccessory -> stringResource(R.string.decoration_asset_type_accessory)
                                DecorationAsset.Type.ProfileHeaderGame -> stringResource(R.string.decoration_asset_type_game)
                                DecorationAsset.Type.ProfileHeaderPuzzle -> stringResource(R.string.decoration_asset_type_puzzle)
                                else -> stringResource(R.string.decoration_asset_type_generic)
                            }
                            ListHeaderView(
                                headline = title,
                                paddingValues = PaddingValues(vertical = 6.dp)
                            )
                        }
                        // The asset items declared inside are grouped and rendered through
                        // DecorationAssetsRow, which receives each group together with
                        // maxLineSpan.
                        rows({ items, maxLineSpan -> DecorationAssetsRow(items, maxLineSpan) }, 2) {
                            for (asset in section.assets) {
                                // The key is built from the asset identifier, so the same asset
                                // listed in two sections would produce a duplicate key.
                                item("asset_${asset.asset.identifier}", "asset") {
                                    DecorationAssetItem(
                                        actor = s.actor,
                                        item = asset,
                                        modifier = Modifier.clickableNoIndication {
                                            navigation.navigate(
                                                screenName = ScreenName.BuyDecorationAsset,
                                                args = BuyDecorationAssetArgs(identifier = asset.asset.identifier)
                                            )
                                        },
                                        now = now
                                    )
                                }
                            }
                        }
                        // For example, a totalCount of 14 with 6 listed assets shows the button,
                        // while 6 of 6 does not.
                        if (section.totalCount > section.assets.size) {
                            item("show_all_${section.type}", "show_all") {
                                Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                                    // The DecorationAssets screen receives the section type's enum
                                    // name as its argument. Accessories use their own label, and
                                    // both labels are formatted with the total count, such as 14.
                                    EloTextButton(
                                        onClick = {
                                            navigation.navigate(
                                                screenName = ScreenName.DecorationAssets,
                                                args = section.type.name
                                            )
                                        },
                                        text = stringResource(if (section.type == DecorationAsset.Type.AvatarAccessory) R.string.decoration_assets_show_all_accessories else R.string.decoration_assets_show_all, section.totalCount),
                                        color = EloTheme.colors.secondaryColor,
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
