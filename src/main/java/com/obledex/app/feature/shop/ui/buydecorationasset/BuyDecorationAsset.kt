/*
 * Shows a purchase screen for one decoration asset, either an avatar accessory or a profile
 * header, driven by a BuyDecorationAssetViewModel state flow. The entry composable resolves the
 * view model, then branches on Loading, Error or Loaded. A loaded asset is shown either as a
 * fullscreen "unlocked" popup or as an inline profile preview. Both layouts end in
 * InfoTextAndButtons, which renders the availability date, the purchase-condition text and the
 * equip, unequip or buy action. Clicks are passed back to the view model through handleEvent.
 */
package com.obledex.app.feature.shop.ui.buydecorationasset

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.appendInlineContent
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp

import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.LottieConstants
import com.airbnb.lottie.compose.rememberLottieComposition
import com.obledex.app.billing.ui.common.ButtonWithCost
import com.obledex.app.compose.ui.Avatar
import com.obledex.app.compose.ui.EloButton
import com.obledex.app.compose.ui.EloImage
import com.obledex.app.compose.ui.EloTextButton
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.DefaultErrorState
import com.obledex.app.compose.ui.Loading
import com.obledex.app.compose.ui.UsernameColumn
import com.obledex.app.compose.ui.navigation.LocalViewModel
import com.obledex.app.compose.ui.popup.FullscreenPopup
import com.obledex.app.core.application.DecorationAssetUrls
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationViewModel
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.utils.epochMillis
import com.obledex.app.feature.shop.R
import com.obledex.app.feature.shop.domain.models.DecorationAsset
import com.obledex.app.feature.shop.domain.models.PurchaseConditionType
import com.obledex.app.feature.shop.ui.actordecorationassets.ActorAvatarDecorationAsset
import com.obledex.app.feature.shop.ui.actordecorationassets.ActorProfileHeaderAsset
import com.obledex.app.feature.shop.ui.common.DecorationAssetInlineContent
import com.obledex.app.feature.shop.ui.common.UnlockedBadge
import com.obledex.app.ui.foundation.R as UiR

import org.koin.compose.koinInject
import org.koin.core.context.GlobalContext

/**
 * Resolves the view model in two steps. It first uses the composition-local view model, falling
 * back to the current navigator screen's view model. If that object is not itself a
 * BuyDecorationAssetViewModel, it is treated as a NavigationViewModel and asked for one.
 */
@Composable
fun BuyDecorationAsset() {
    val parameters = emptyArray<Any?>()
    // Navigation comes from Koin's root scope here. It is only needed to read the current screen
    // and its name for the failure message.
    val navigation: EloNavigation = GlobalContext.get().scopeRegistry.rootScope.get()
    val current = LocalViewModel.current
    val viewModel: BuyDecorationAssetViewModel = remember(parameters) {
        val screenViewModel = current ?: navigation.navigatorController.state.value.currentScreen?.viewModel
        // Throws IllegalArgumentException when neither the composition local nor the current
        // screen supplies a view model.
        requireNotNull(screenViewModel) {
            "no view model associated with screen ${navigation.navigatorController.state.value.currentScreen?.name}"
        }
        if (screenViewModel is BuyDecorationAssetViewModel) {
            screenViewModel
        } else {
            (screenViewModel as NavigationViewModel).getViewModel(BuyDecorationAssetViewModel::class, *parameters)
        }
    }
    val state = viewModel.state.collectAsState()
    val onEvent = viewModel::handleEvent

    // isUnlock picks both the wrapper (fullscreen popup or inline) and, further down, which loaded
    // layout is used.
    TheLayout(viewModel.isUnlock) {
        // animateContentSize smooths the height change between the fixed 300dp loading or error
        // placeholder and the loaded content.
        Box(Modifier.fillMaxWidth().animateContentSize(), contentAlignment = Alignment.TopStart) {
            when (val currentState = state.value) {
                BuyDecorationAssetViewModel.State.Loading -> Loading(Modifier.height(300.dp))
                BuyDecorationAssetViewModel.State.Error -> DefaultErrorState(Modifier.height(300.dp))
                is BuyDecorationAssetViewModel.State.Loaded -> {
                    if (viewModel.isUnlock) {
                        UnlockContent(
                            model = viewModel,
                            loaded = currentState,
                            onEvent = onEvent
                        )
                    } else {
                        DefaultContent(
                            model = viewModel,
                            loaded = currentState,
                            onEvent = onEvent
                        )
                    }
                }
            }
        }
    }
}

@Composable
private fun TheLayout(isUnlock: Boolean, content: @Composable () -> Unit) {
    // In unlock mode the content is hosted by FullscreenPopup; otherwise it is emitted directly
    // into the caller's layout.
    if (isUnlock) FullscreenPopup(content = content) else content()
}

@Composable
private fun UnlockContent(
    model: BuyDecorationAssetViewModel,
    loaded: BuyDecorationAssetViewModel.State.Loaded,
    onEvent: (BuyDecorationAssetViewModel.Event) -> Unit
) {
    val asset = loaded.asset.asset
    // Any category other than Avatar is rendered as a profile header. This flag selects the
    // headline, the preview composable, the preview width and the gap below it.
    val isAvatar = asset.type.category == DecorationAsset.Category.Avatar
    Column(Modifier.fillMaxWidth().padding(bottom = 12.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Text(
            modifier = Modifier.fillMaxWidth().padding(start = 30.dp, top = 24.dp, end = 30.dp),
            style = EloTheme.typography.subtitle1,
            textAlign = TextAlign.Center,
            text = stringResource(if (isAvatar) R.string.unlocked_accessory_headline else R.string.unlocked_profile_header_headline),
            color = EloTheme.colors.contentColor
        )
        Box(Modifier.padding(top = 20.dp)) {
            if (isAvatar) {
                ActorAvatarDecorationAsset(
                    actor = loaded.actor,
                    asset = asset,
                    false,
                    modifier = Modifier.width(186.dp),
                    avatarSize = 70.dp
                )
            } else {
                ActorProfileHeaderAsset(asset = asset, false, modifier = Modifier.width(234.dp))
            }
            // The badge is pinned to the preview's top-right corner and nudged 3dp right and 3dp
            // up, so it overhangs the corner.
            UnlockedBadge(Modifier.align(Alignment.TopEnd).offset(3.dp, (-3).dp))
        }
        Spacer(Modifier.height(if (isAvatar) 35.dp else 15.dp))

        InfoTextAndButtons(model, loaded, onEvent)
    }
}

@Composable
private fun DefaultContent(
    model: BuyDecorationAssetViewModel,
    loaded: BuyDecorationAssetViewModel.State.Loaded,
    onEvent: (BuyDecorationAssetViewModel.Event) -> Unit
) {
    Box {
        // Layers the preview inside a Box. The header area is drawn first, and the Column below is
        // drawn over it.
        val asset = loaded.asset.asset
        val isAvatar = loaded.asset.asset.type.category == DecorationAsset.Category.Avatar
        // The header area's height is the full width divided by 2.048. For example, a 360dp width
        // gives about 175.8dp.
        Box(Modifier.fillMaxWidth().aspectRatio(2.048f)) {
            // Only non-avatar assets flagged lottieAnimatable are animated. Every other case falls
            // back to a static header image.
            if (asset.lottieAnimatable && !isAvatar) {
                val composition by rememberLottieComposition(
                    spec = LottieCompositionSpec.Url(url = DecorationAssetUrls.animatableUrl(asset.identifier)),
                    cacheKey = "${asset.identifier}-${asset.updateDate}",
                    onRetry = { _, error ->
                        "BuyDecorationAsset".EloLogger().error(error) { "unable to load lottie composition" }
                        false
                    }
                )
                LottieAnimation(
                    composition = composition,
                    modifier = Modifier.fillMaxSize(),
                    iterations = LottieConstants.IterateForever
                )
            } else {
                EloImage(
                    modifier = Modifier.fillMaxSize(),
                    data = DecorationAssetUrls.profileHeaderUrl(
                        decorationAssetId = if (isAvatar) loaded.actor.profileHeaderAsset else asset.identifier,
                        isLightTheme = EloTheme.colors.isLight
                    )
                )
            }
        }
        Column(Modifier.fillMaxWidth().padding(bottom = 6.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            Spacer(
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(2.1787233f)
            )

            val avatarURL = loaded.actor.avatarURL
            Avatar(
                url = avatarURL,
                modifier = Modifier.size(82.dp),
                decorationUrl = DecorationAssetUrls.avatarDecorationUrl(if (isAvatar) asset.identifier else loaded.actor.avatarDecorationAsset),
                borderWidth = 2.dp,
                borderColor = EloTheme.colors.baseColor
            )
            UsernameColumn(
                horizontalAlignment = Alignment.CenterHorizontally,
                modifier = Modifier.padding(top = 25.dp),
                user = loaded.actor,
                title = loaded.actor.title
            )
            Spacer(Modifier.height(24.dp))

            InfoTextAndButtons(model, loaded, onEvent)
        }
    }
}

/**
 * Shared by both layouts. Navigation is injected with koinInject here so the close button can go
 * back to the view model's destination.
 */
@Composable
private fun InfoTextAndButtons(
    model: BuyDecorationAssetViewModel,
    loaded: BuyDecorationAssetViewModel.State.Loaded,
    onEvent: (BuyDecorationAssetViewModel.Event) -> Unit
) {
    val navigation: EloNavigation = koinInject()
    val asset = loaded.asset.asset
    // The deadline is shown only while the asset is not owned. endDate is passed as epoch millis
    // to the format string.
    if (!loaded.owned && asset.endDate != null) {
        Text(
            text = stringResource(R.string.buy_decoration_asset_available_until, asset.endDate.epochMillis),
            color = EloTheme.colors.primaryColor,
            style = EloTheme.typography.button
        )
        Spacer(Modifier.height(12.dp))
    }
    // Builds the precondition paragraph: a heading, a newline, an optional check mark when the
    // condition is already met, then the condition text. Its ":check:" and ":heart:" keys are
    // resolved through DecorationAssetInlineContent.
    if (!loaded.owned && asset.purchaseCondition != null) {
        val text = buildAnnotatedString {
            append(stringResource(R.string.buy_decoration_asset_precondition))
            append("\n")
            if (loaded.asset.buyable) {
                appendInlineContent(":check:")
                append(" ")
            }
            appendPurchaseCondition(asset.purchaseCondition, loaded)

            // The progress line with purchaseConditionCount is added only while the asset is not
            // buyable. It is left out for Premium conditions, which have no count.
            if (!loaded.asset.buyable && asset.purchaseCondition.type != PurchaseConditionType.Premium) {
                append("\n")
                withStyle(SpanStyle(color = EloTheme.colors.neutralColor)) {
                    append(stringResource(R.string.buy_decoration_asset_you_have, loaded.asset.purchaseConditionCount))
                }
            }
        }
        Text(
            text = text,
            modifier = Modifier.fillMaxWidth().padding(horizontal = 24.dp),
            style = EloTheme.typography.body2,
            textAlign = TextAlign.Center,
            inlineContent = DecorationAssetInlineContent
        )
        Spacer(Modifier.height(20.dp))
    }

    when {
        loaded.equipped -> {
            // All three buttons share loaded.buying as their spinner, so a pending equip, unequip
            // or buy shows progress on whichever button is visible.
            EloButton(
                text = stringResource(R.string.buy_decoration_asset_unequip),
                spinning = loaded.buying,
                onClick = { onEvent(BuyDecorationAssetViewModel.Event.Uneqip) }
            )
        }

        loaded.asset.owned -> {
            EloButton(
                text = stringResource(R.string.buy_decoration_asset_button_equip),
                spinning = loaded.buying,
                onClick = { onEvent(BuyDecorationAssetViewModel.Event.Equip) }
            )
        }

        else -> {
            // The buy button stays visible but disabled while the purchase condition is unmet,
            // that is, while buyable is false.
            ButtonWithCost(
                { },
                modifier = Modifier.width(IntrinsicSize.Min),
                spinning = loaded.buying,
                enabled = loaded.asset.buyable,
                cost = loaded.cost,
                onClick = { onEvent(BuyDecorationAssetViewModel.Event.Buy) }
            )
        }
    }

    EloTextButton(
        text = stringResource(UiR.string.button_label_close),
        color = EloTheme.colors.secondaryColor,
        modifier = Modifier.padding(top = 6.dp),
        onClick = { navigation.goBack(model.destination) }
    )
}

/**
 * Appends one localized sentence for the condition type and returns the same builder through
 * apply. A missing game package is formatted as an empty name.
 */
@Composable
private fun AnnotatedString.Builder.appendPurchaseCondition(
    condition: DecorationAsset.PurchaseCondition, loaded: BuyDecorationAssetViewModel.State.Loaded
) = apply {
    when (condition.type) {
        PurchaseConditionType.TotalGameMatchCount -> {
            append(stringResource(R.string.buy_decoration_asset_purchase_condition_total_game_match_count, condition.count, loaded.gamePackage?.name ?: ""))
        }
        PurchaseConditionType.TotalMatchCount -> {
            append(stringResource(R.string.buy_decoration_asset_purchase_condition_total_match_count, condition.count))
        }
        PurchaseConditionType.Premium -> {
            append(stringResource(R.string.buy_decoration_asset_purchase_condition_premium))
        }
        PurchaseConditionType.EloAge -> {
            append(stringResource(R.string.buy_decoration_asset_purchase_condition_elo_age, condition.count))
        }
        PurchaseConditionType.EloTotalSupport, PurchaseConditionType.EloSupport -> {
            // Segments between '#' are either plain text or an inline content key
            stringResource(R.string.buy_decoration_asset_purchase_condition_elo_support, condition.count)
                .split("#").forEach { text ->
                    if (text == ":heart:") appendInlineContent(text) else append(text)
                }
        }
        else -> {
            // The remaining types are treated as puzzle pieces. The game-specific string is chosen
            // when a game package is present, and condition.type.name is passed as a format
            // argument.
            stringResource(
                id = if (loaded.gamePackage != null) R.string.buy_decoration_asset_purchase_condition_puzzle_piece_game
                else R.string.buy_decoration_asset_purchase_condition_puzzle_piece,
                condition.count, condition.type.name, loaded.gamePackage?.name ?: ""
            ).split("#").forEach { text ->
                when (text) {
                    "PuzzlePieceSilver", "PuzzlePieceBlue", "PuzzlePieceGold", "PuzzlePieceRuby" -> appendInlineContent(text)
                    else -> append(text)
                }
            }
        }
    }
}
