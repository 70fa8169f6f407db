/*
 * Renders a full-screen ad-break popup driven by an AdBreakViewModel: a spinner while it loads,
 * then a dialog card offering to watch a video, spend jewels on an ad-free period, or open the
 * subscription screen. AdBreak finds the view model and a NetworkObserver, collects both as
 * Compose state and hands them to DefaultContent. DefaultContent wires each button to a view-model
 * event or to a navigation call. Every busy and enabled flag is read straight from the Loaded
 * state, so the view model decides when each action is allowed.
 */
package com.obledex.app.advertisement.ui.adbreak

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Icon
import androidx.compose.material.LocalContentColor
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.obledex.app.advertisement.R
import com.obledex.app.billing.domain.models.Asset
import com.obledex.app.billing.domain.models.AssetAction
import com.obledex.app.billing.domain.models.AssetPrice
import com.obledex.app.billing.ui.common.ButtonWithPrice
import com.obledex.app.compose.ui.EloImage
import com.obledex.app.compose.ui.EloSurface
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.LoadingIndicator
import com.obledex.app.compose.ui.LocalWindowSizeClass
import com.obledex.app.compose.ui.WindowWidthSizeClass
import com.obledex.app.compose.ui.darkenedBackgroundColor
import com.obledex.app.compose.ui.quantityStringResource
import com.obledex.app.compose.ui.dialog.EloDialogDefaults
import com.obledex.app.compose.ui.navigation.LocalViewModel
import com.obledex.app.compose.ui.popup.FullscreenPopupContainer
import com.obledex.app.core.android.network.NetworkObserver
import com.obledex.app.core.android.network.NetworkState
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationViewModel
import com.obledex.app.core.components.navigator.SubscriptionArgs
import com.obledex.app.core.components.navigator.SubscriptionOrigin
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.ui.assets.AssetUris
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import org.koin.compose.currentKoinScope
import org.koin.core.context.GlobalContext
import org.koin.core.scope.Scope

/**
 * Entry composable for the popup; it takes no arguments and finds everything it needs through
 * composition locals and Koin.
 */
@Composable
public fun AdBreak() {
    // Extra arguments passed through to getViewModel when the view model has to be looked up; none
    // are needed here.
    val parameters = emptyArray<Any?>()
    // Navigation is taken from the Koin root scope on every composition, not remembered, so it
    // always reflects the current controller.
    val navigation: EloNavigation = GlobalContext.get().scopeRegistry.rootScope.get()
    val localViewModel = LocalViewModel.current
    // Falls back to the current screen's view model when none is provided locally
    val model = remember(parameters) {
        // A view model supplied through LocalViewModel wins; otherwise the current screen's own
        // view model is used.
        val viewModel = localViewModel
            ?: navigation.navigatorController.state.value.currentScreen?.viewModel
        // Throws IllegalArgumentException, naming the current screen, when neither source yields a
        // view model.
        requireNotNull(viewModel) {
            "no view model associated with screen ${navigation.navigatorController.state.value.currentScreen?.name}"
        }
        // If the screen's view model is itself an AdBreakViewModel it is used directly; any other
        // value must be a NavigationViewModel, or the cast throws.
        if (AdBreakViewModel::class.isInstance(viewModel)) {
            viewModel as AdBreakViewModel
        } else {
            (viewModel as NavigationViewModel).getViewModel(AdBreakViewModel::class, *parameters)
        }
    }
    // Collecting the state flow recomposes the popup whenever the view model emits a new State.
    val state by model.state.collectAsState()
    val colors = EloTheme.colors
    val networkScope: Scope = currentKoinScope()
    // The observer is resolved once per Koin scope; its flow is collected into a NetworkState that
    // drives the offline hint further down.
    val network by remember(networkScope) { networkScope.get<NetworkObserver>() }.collectAsState()
    // The backdrop colour animates toward darkenedBackgroundColor instead of switching to it at
    // once.
    val backgroundColor by animateColorAsState(darkenedBackgroundColor)
    CompositionLocalProvider(LocalContentColor provides colors.contentColor) {
        FullscreenPopupContainer(
            modifier = Modifier.background(backgroundColor)
        ) {
            // Loading shows a centred spinner and Loaded shows the card; any other state leaves
            // the darkened container empty.
            when (val loaded = state) {
                AdBreakViewModel.State.Loading -> {
                    LoadingIndicator(Modifier.align(Alignment.Center))
                }
                is AdBreakViewModel.State.Loaded -> {
                    // Side padding widens with the window: Compact 0 dp, Medium 40 dp, Expanded 60
                    // dp, and any other class falls back to 0 dp.
                    val horizontalPadding = when (LocalWindowSizeClass.current.widthSizeClass) {
                        WindowWidthSizeClass.Compact -> 0.dp
                        WindowWidthSizeClass.Medium -> 40.dp
                        WindowWidthSizeClass.Expanded -> 60.dp
                        else -> 0.dp
                    }
                    // animateContentSize lets the card resize smoothly when the offline hint or
                    // the insufficient-jewels notice appears or disappears.
                    EloSurface(
                        modifier = Modifier
                            .align(Alignment.Center)
                            .padding(horizontal = horizontalPadding)
                            .animateContentSize(),
                        shape = EloDialogDefaults.shape,
                        color = EloTheme.colors.baseColor,
                        elevation = EloDialogDefaults.elevation
                    ) {
                        DefaultContent(loaded, model, network)
                    }
                }
                else -> {}
            }
        }
    }
}

/**
 * Builds the card body: a headline banner, an explanation, and then a column of up to three
 * offers, each shown only when its state allows it.
 */
@Composable
private fun DefaultContent(
    loaded: AdBreakViewModel.State.Loaded,
    model: AdBreakViewModel,
    state: NetworkState,
) {
    val scope: Scope = currentKoinScope()
    // This navigation comes from the current Koin scope, whereas AdBreak uses the root scope.
    val navigation = remember(scope) { scope.get<EloNavigation>() }
    val colors = EloTheme.colors
    Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
        Box(contentAlignment = Alignment.TopStart) {
            // The stripe image is drawn over a horizontal primary-to-secondary gradient, and the
            // headline is centred on top of both.
            EloImage(
                data = AssetUris.create("stripe_pause.png"),
                modifier = Modifier
                    .fillMaxWidth()
                    .height(54.dp)
                    .background(Brush.horizontalGradient(listOf(colors.primaryColor, colors.secondaryLightColor)))
            )
            Text(
                text = stringResource(R.string.advertisement_popup_headline),
                modifier = Modifier.align(Alignment.Center),
                color = colors.baseColor,
                style = EloTheme.typography.h5
            )
        }
        Column(
            Modifier
                .fillMaxWidth()
                .padding(start = 20.dp, end = 20.dp, bottom = 20.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = stringResource(R.string.advertisement_popup_text),
                modifier = Modifier.padding(top = 20.dp),
                textAlign = TextAlign.Center,
                style = EloTheme.typography.body2
            )
            // Remembering the lambda keyed on model keeps its identity stable across
            // recompositions of the card.
            val onWatchVideo = remember(model) { { model.handleEvent(AdBreakViewModel.Event.WatchVideo) } }
            WatchVideoButton(
                modifier = Modifier.padding(top = 12.dp),
                busy = loaded.isWatchingVideo,
                enabled = loaded.watchVideoEnabled,
                onClick = onWatchVideo
            )
            // The hint shows for every network state except Available, so it also covers states
            // that are neither connected nor clearly lost.
            AnimatedVisibility(state !is NetworkState.Available) {
                Text(
                    text = stringResource(R.string.advertisement_popup_check_internet),
                    modifier = Modifier.padding(top = 6.dp),
                    color = colors.warningColor2,
                    textAlign = TextAlign.Center,
                    style = EloTheme.typography.caption
                )
            }
            // Copied into a local val so the null check smart-casts it; without an action, both
            // the buy button and its notice are skipped.
            val action = loaded.adFreeAction
            if (action != null) {
                val onBuyAdFree = remember(model) { { model.handleEvent(AdBreakViewModel.Event.BuyAdFree) } }
                BuyAdFreeButton(
                    action = action,
                    modifier = Modifier.padding(top = 20.dp),
                    enabled = loaded.buyAdFreeEnabled,
                    busy = loaded.isBuyingAdFree,
                    onClick = onBuyAdFree
                )
                // Shown under the buy button when the state reports too few jewels for the
                // purchase.
                AnimatedVisibility(loaded.insufficientHoldings, Modifier.padding(top = 6.dp)) {
                    InfoText(
                        text = stringResource(R.string.advertisement_insufficient_jewels),
                        modifier = Modifier.fillMaxWidth(),
                        textAlign = TextAlign.Center
                    )
                }
            }
            if (loaded.withSubscription) {
                val priceLabel = stringResource(R.string.advertisement_popup_become_premium_button_label)
                // The subscription offer is labelled with a price of one EloPlus unit.
                val price = AssetPrice(Asset.EloPlus, 1)
                // The subscribe button has no spinner of its own, so it is disabled while either
                // of the other actions is in progress.
                val isBusy = loaded.isWatchingVideo || loaded.isBuyingAdFree
                val onSubscribe = remember(navigation) {
                    {
                        // The RequiredAdPopup origin tells the subscription screen that it was
                        // opened from this popup.
                        navigation.navigate(ScreenName.Subscription, SubscriptionArgs(
                            origin = SubscriptionOrigin.RequiredAdPopup,
                        ))
                    }
                }
                ButtonWithPrice(
                    text = priceLabel,
                    assetPrice = price,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 20.dp),
                    enabled = !isBusy,
                    onClick = onSubscribe
                )
            }
        }
    }
}

/**
 * Button that buys an ad-free period, labelled with its length and priced in jewels taken from the
 * action.
 */
@Composable
private fun BuyAdFreeButton(
    action: AssetAction,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    busy: Boolean = false,
    onClick: () -> Unit,
) {
    val price = remember(action) { action.price(Asset.Jewel) }
    // The AdFree grant is read as milliseconds; when the action has no AdFree entry, the label
    // assumes one hour.
    val duration = remember(action) {
        (action.assets[Asset.AdFree] as Long?)?.toDuration(DurationUnit.MILLISECONDS)
            ?: 1.toDuration(DurationUnit.HOURS)
    }
    // Both values are truncated: 90 minutes gives hours = 1 and minutes = 90, and 45 minutes gives
    // hours = 0 and minutes = 45.
    val hours = duration.inWholeHours.toInt()
    val minutes = duration.inWholeMinutes.toInt()
    // Minutes are shown only when the period is under an hour, so 45 minutes reads as 45 minutes,
    // but 90 minutes reads as 1 hour.
    val label = if (hours == 0) {
        quantityStringResource(R.plurals.advertisement_popup_ad_free_button_label_minutes, minutes, minutes)
    } else {
        quantityStringResource(R.plurals.advertisement_popup_ad_free_button_label, hours, hours)
    }
    // Arguments are passed by position, so their order here must follow ButtonWithPrice's
    // parameter order.
    ButtonWithPrice(label, price, modifier.fillMaxWidth(), busy, enabled, onClick)
}

/**
 * Uses the slot form of ButtonWithPrice, with a play icon in the price slot, so watching a video
 * shows no cost.
 */
@Composable
private fun WatchVideoButton(
    modifier: Modifier = Modifier,
    busy: Boolean = false,
    enabled: Boolean = true,
    onClick: () -> Unit,
) {
    ButtonWithPrice(
        price = {
            Icon(
                imageVector = Icons.Default.PlayArrow,
                contentDescription = null,
                modifier = Modifier.align(Alignment.CenterVertically)
            )
        },
        modifier = modifier.fillMaxWidth(),
        spinning = busy,
        enabled = enabled,
        text = {
            Text(text = stringResource(R.string.advertisement_popup_watch_video_button_label))
        },
        onClick = onClick
    )
}

/**
 * A short notice below a button, in the warning colour.
 */
@Composable
private fun InfoText(
    text: String,
    modifier: Modifier = Modifier,
    textAlign: TextAlign? = null,
) {
    // When textAlign is null, the default alignment from the text style applies.
    Text(
        text = text,
        modifier = modifier,
        color = EloTheme.colors.warningColor2,
        style = EloTheme.typography.body2,
        textAlign = textAlign,
    )
}
