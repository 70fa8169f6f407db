/*
 * Shows the current actor's decoration assets as a scrolling list, with a back button drawn on top
 * of it. The screen collects the view model's state and shows a loading indicator until the state
 * becomes Loaded. Once loaded, the list has an avatar decoration section and a profile header
 * section, and each section appears only when its list is not empty. The list ends with a button
 * that opens the shop. Each asset card compares its identifier with the asset the actor has
 * equipped to decide whether to draw a highlight border, and tapping a card opens the buy screen
 * for that identifier.
 */
package com.obledex.app.feature.shop.ui.actordecorationassets

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.NonRestartableComposable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.obledex.app.compose.ui.Avatar
import com.obledex.app.compose.ui.EloIconButton
import com.obledex.app.compose.ui.EloImage
import com.obledex.app.compose.ui.EloShapes
import com.obledex.app.compose.ui.EloTextButton
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.Loading
import com.obledex.app.compose.ui.ListHeaderView
import com.obledex.app.compose.ui.LocalWindowSizeClass
import com.obledex.app.compose.ui.badge
import com.obledex.app.compose.ui.clickableNoIndication
import com.obledex.app.compose.ui.lazylist.LazyListSpanScope
import com.obledex.app.compose.ui.lazylist.lazyListSpanScope
import com.obledex.app.compose.ui.navigation.viewModel
import com.obledex.app.core.application.DecorationAssetUrls
import com.obledex.app.core.business.user.User
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.ShopArgs
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.feature.shop.R
import com.obledex.app.feature.shop.domain.models.BuyDecorationAssetArgs
import com.obledex.app.feature.shop.domain.models.DecorationAsset
import com.obledex.app.feature.shop.ui.decorationassets.DecorationAssetsRow
import com.obledex.app.ui.assets.R as AssetsR
import org.koin.compose.koinInject

@Composable
fun ActorDecorationAssets() {
  val model = viewModel<ActorDecorationAssetsViewModel>()
  // collectAsState subscribes to the view model's state, so each new value triggers a
  // recomposition of this screen.
  val state = model.state.collectAsState()
  val onEvent = remember(model) { model::handleEvent }
  val navigation = koinInject<EloNavigation>()
  // Both state branches and the back button share this Box, so the back button stays visible while
  // loading.
  Box(contentAlignment = Alignment.TopStart) {
    // The state is read into a local val so the `is Loaded` branch can smart-cast it, which a
    // direct read of the delegate's value would not allow.
    val result = state.value
    when (result) {
      ActorDecorationAssetsViewModel.State.Loading -> Loading(Modifier.fillMaxSize())
      is ActorDecorationAssetsViewModel.State.Loaded -> ActorDecorationAssetsLoaded(result, navigation)
    }
    // The button is declared after the content, so it draws above the list and stays tappable over
    // scrolled items; goBack receives the view model's destination.
    EloIconButton(
      painter = painterResource(AssetsR.drawable.icon_arrow_back),
      onClick = remember(navigation, model) { { navigation.goBack(model.destination) } },
      modifier = Modifier
        .align(Alignment.TopStart)
        .padding(start = 12.dp, top = 12.dp),
      background = SolidColor(EloTheme.colors.baseColor),
    )
  }
}

@Composable
private fun ActorDecorationAssetsLoaded(
  loaded: ActorDecorationAssetsViewModel.State.Loaded,
  navigation: EloNavigation
) {
  val wsc = LocalWindowSizeClass.current
  // The list has 30dp of padding above and below its content and 12dp between every item,
  // including the headlines and asset rows.
  LazyColumn(
    modifier = Modifier.fillMaxSize(),
    contentPadding = PaddingValues(top = 30.dp, bottom = 30.dp),
    verticalArrangement = Arrangement.spacedBy(12.dp)
  ) {
    // The span scope receives the window size class and wraps the LazyColumn's scope, so the rows
    // below can use the current window width.
    lazyListSpanScope(this, wsc) {
      // The headline is skipped together with the rows when the list is empty, so a section never
      // shows a title with nothing under it.
      if (loaded.avatar.isNotEmpty()) {
        actorAvatarDecorationAssets(loaded, loaded.avatar, navigation)
      }
      if (loaded.profileHeader.isNotEmpty()) {
        actorProfileHeaderAssets(loaded, loaded.profileHeader, navigation)
      }
      // The fixed key "all" keeps the show-all button's item identity stable however many assets
      // appear above it.
      item(key = "all") {
        Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
          EloTextButton(
            onClick = { navigation.navigate(ScreenName.Shop, ShopArgs(reason = ShopArgs.Reason.ShowDecorationAssets)) },
            text = stringResource(R.string.actor_decoration_assets_show_all),
            color = EloTheme.colors.secondaryColor,
          )
        }
      }
    }
  }
}

/**
 * Adds one avatar decoration section, made of a headline item followed by the assets grouped into
 * rows.
 */
private fun LazyListSpanScope.actorAvatarDecorationAssets(
  state: ActorDecorationAssetsViewModel.State.Loaded,
  decorationAssets: List<DecorationAsset>,
  navigator: EloNavigation
) {
  item(key = "headline_avatar_decorations") {
    avatarDecorationsHeadline()
  }
  // DecorationAssetsRow renders each group of items the rows builder collects, together with the
  // span limit for the line; the builder is also given the number 2.
  rows({ items, maxLineSpan -> DecorationAssetsRow(items, maxLineSpan) }, 2) {
    for (asset in decorationAssets) {
      // Keys come from the asset identifier, and every card in both sections shares the content
      // type "asset", so the LazyColumn can reuse compositions between cards.
      item("asset_${asset.identifier}", "asset") { ActorAvatarDecorationAsset(state, asset, navigator) }
    }
  }
}

/**
 * Builds the profile header section in the same way as the avatar section, with its own headline
 * key and card composable.
 */
private fun LazyListSpanScope.actorProfileHeaderAssets(
  state: ActorDecorationAssetsViewModel.State.Loaded,
  decorationAssets: List<DecorationAsset>,
  navigator: EloNavigation
) {
  item(key = "headline_profile_header") {
    profileHeaderDecorationsHeadline()
  }
  rows({ items, maxLineSpan -> DecorationAssetsRow(items, maxLineSpan) }, 2) {
    for (asset in decorationAssets) {
      item("asset_${asset.identifier}", "asset") { ActorProfileHeaderAsset(state, asset, navigator) }
    }
  }
}

@Composable
@NonRestartableComposable
fun ActorAvatarDecorationAsset(
  state: ActorDecorationAssetsViewModel.State.Loaded,
  asset: DecorationAsset,
  navigator: EloNavigation
) {
  // An asset counts as equipped when the actor's avatarDecorationAsset equals its identifier. The
  // click lambda is remembered per navigator and asset, so the same instance is reused across
  // recompositions.
  ActorAvatarDecorationAsset(
    actor = state.actor,
    asset = asset,
    equipped = state.actor.avatarDecorationAsset == asset.identifier,
    onClick = remember(navigator, asset) {
      {
        navigator.navigate(
          screenName = ScreenName.BuyDecorationAsset,
          args = BuyDecorationAssetArgs(identifier = asset.identifier)
        )
      }
    }
  )
}

/**
 * Stateless avatar card. When onClick is null the card is not clickable, and it can be sized
 * through modifier and avatarSize.
 */
@Composable
fun ActorAvatarDecorationAsset(
  actor: User,
  asset: DecorationAsset,
  equipped: Boolean,
  modifier: Modifier = Modifier,
  avatarSize: Dp = 58.dp,
  onClick: (() -> Unit)? = null
) {
  Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
    // A 2.048 aspect ratio means a 200dp wide card is about 97.7dp tall. The clip and the border
    // use the same badge shape, so the equipped outline follows the rounded corners.
    Box(
      modifier = Modifier
        .fillMaxWidth()
        .aspectRatio(2.048f)
        .clip(EloShapes.badge)
        .then(if (equipped) Modifier.border(2.dp, EloTheme.colors.onlineColor, EloShapes.badge) else Modifier)
        .clickableNoIndication(enabled = onClick != null, onClick = onClick ?: {}),
    ) {
      // The background is built with a null identifier, so here it varies only with the light or
      // dark theme and not with the asset.
      EloImage(
        data = DecorationAssetUrls.profileHeaderUrl(null, EloTheme.colors.isLight),
        modifier = Modifier.fillMaxSize(),
      )
    }
    // The avatar sits at the bottom centre and is pushed 7dp down, so it overhangs the card's
    // lower edge. The decoration drawn over it comes from the asset's identifier.
    Avatar(
      url = actor.avatarURL,
      modifier = Modifier
        .align(Alignment.BottomCenter)
        .size(avatarSize)
        .offset(y = 7.dp),
      borderWidth = 3.dp,
      borderColor = EloTheme.colors.baseColor,
      decorationUrl = DecorationAssetUrls.avatarDecorationUrl(asset.identifier),
    )
  }
}

/**
 * Derives equipped by comparing the actor's profileHeaderAsset with this asset's identifier, then
 * opens the buy screen on tap.
 */
@Composable
@NonRestartableComposable
private fun ActorProfileHeaderAsset(
  loaded: ActorDecorationAssetsViewModel.State.Loaded,
  asset: DecorationAsset,
  navigation: EloNavigation
) {
  ActorProfileHeaderAsset(
    asset = asset,
    equipped = loaded.actor.profileHeaderAsset == asset.identifier,
    onClick = remember(navigation, asset) {
      {
        navigation.navigate(
          screenName = ScreenName.BuyDecorationAsset,
          args = BuyDecorationAssetArgs(identifier = asset.identifier)
        )
      }
    }
  )
}

/**
 * Stateless profile header card with the same shape, border and click rules as the avatar card;
 * here the image itself is the header asset.
 */
@Composable
fun ActorProfileHeaderAsset(
  asset: DecorationAsset,
  equipped: Boolean,
  modifier: Modifier = Modifier,
  onClick: (() -> Unit)? = null
) {
  Box(
    modifier = modifier
      .fillMaxWidth()
      .aspectRatio(2.048f)
      .clip(EloShapes.badge)
      .then(if (equipped) Modifier.border(2.dp, EloTheme.colors.onlineColor, EloShapes.badge) else Modifier)
      .clickableNoIndication(enabled = onClick != null, onClick = onClick ?: {}),
    contentAlignment = Alignment.TopStart
  ) {
    // The image address is a fixed path with the asset identifier and a .png extension appended.
    EloImage(data = "https://assets.example/master/decoration_assets/${asset.identifier}.png", modifier = Modifier.fillMaxSize())
    // The animated label appears only for assets flagged lottieAnimatable. Only its top-start
    // corner is rounded, so it sits flush in the card's bottom-end corner.
    if (asset.lottieAnimatable) {
      Text(
        text = stringResource(R.string.decoration_asset_animated),
        modifier = Modifier
          .align(Alignment.BottomEnd)
          .badge(EloTheme.colors.contentColor, 2.dp, EloTheme.colors.baseColor, shape = RoundedCornerShape(topStart = 6.dp))
          .padding(horizontal = 6.dp, vertical = 4.dp),
        color = EloTheme.colors.baseColor,
        style = EloTheme.typography.overlineBold
      )
    }
  }
}

/**
 * Headline for the avatar section, placed in its own keyed item ahead of the rows.
 */
@Composable
private fun avatarDecorationsHeadline() {
  ListHeaderView(headline = stringResource(R.string.actor_decoration_assets_headline_avatar_accessories))
}

/**
 * Headline for the profile header section, used in the same way as the avatar headline.
 */
@Composable
private fun profileHeaderDecorationsHeadline() {
  ListHeaderView(headline = stringResource(R.string.actor_decoration_assets_headline_profile_header))
}
