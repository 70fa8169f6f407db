package com.obledex.app.feature.shop.ui.offer

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.EloButtonDefaults
import com.obledex.app.compose.ui.EloButton
import com.obledex.app.compose.ui.EloIconButton
import com.obledex.app.compose.ui.EloImage
import com.obledex.app.compose.ui.EloShapes
import com.obledex.app.compose.ui.EloSurface
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.DefaultErrorState
import com.obledex.app.compose.ui.Loading
import com.obledex.app.compose.ui.WithBackPressHandler
import com.obledex.app.compose.ui.darkenBackground
import com.obledex.app.compose.ui.dialog.EloDialogDefaults
import com.obledex.app.compose.ui.navigation.LocalViewModel
import com.obledex.app.compose.ui.popup.FullscreenPopupContainer
import com.obledex.app.compose.ui.quantityStringResource
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationViewModel
import com.obledex.app.core.utils.EloClock
import com.obledex.app.feature.shop.R as ShopR
import com.obledex.app.feature.shop.ui.common.JewelsOutlinedText
import com.obledex.app.feature.shop.ui.common.LocalShopColors
import com.obledex.app.feature.shop.ui.common.ShopMoreBadge
import com.obledex.app.feature.shop.ui.shop.jewels
import com.obledex.app.ui.assets.AssetUris
import com.obledex.app.ui.assets.R as AssetsR
import com.obledex.app.ui.foundation.R as FoundationR

import kotlin.time.Duration.Companion.days
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds

import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

import org.koin.core.context.GlobalContext
import androidx.compose.foundation.layout.BoxScope

@Composable
fun Offer() {
    // Extra arguments forwarded to getViewModel; none are passed here.
    val parameters = arrayOf<Any>()
    val navigation = GlobalContext.get().scopeRegistry.rootScope.get<EloNavigation>()
    val current = LocalViewModel.current
    // the screen's own view model, or one provided by the navigation view model
    val model = remember(parameters) {
        // LocalViewModel wins; the current screen's view model is only the fallback.
        val viewModel = current
            ?: navigation.navigatorController.state.value.currentScreen?.viewModel
        // With neither a local nor a screen view model, this throws IllegalArgumentException
        // naming the current screen, or "null" if there is none.
        requireNotNull(viewModel) {
            "no view model associated with screen ${navigation.navigatorController.state.value.currentScreen?.name}"
        }
        // A view model that is already an OfferViewModel is used as is. Anything else is cast to
        // NavigationViewModel, which throws ClassCastException if it is neither.
        if (viewModel is OfferViewModel) {
            viewModel
        } else {
            (viewModel as NavigationViewModel).getViewModel(OfferViewModel::class, *parameters)
        }
    }

    val state by model.state.collectAsState()

    // The back callback given here does nothing, so the popup is closed through the Close events
    // sent by the buttons below.
    WithBackPressHandler(onBackPressed = {}) {
        FullscreenPopupContainer(
            modifier = Modifier.darkenBackground(),
        ) {
            // Shadowing the delegated state with a local val lets the Loaded branch smart-cast it
            // and pass it on as OfferViewModel.State.Loaded.
            when (val state = state) {
                OfferViewModel.State.Error -> {
                    EloSurface(
                        modifier = Modifier.align(Alignment.Center),
                        shape = EloDialogDefaults.shape,
                        color = EloTheme.colors.baseColor,
                        elevation = EloDialogDefaults.elevation,
                    ) {
                        Column(
                            modifier = Modifier
                                .fillMaxWidth()
                                .defaultMinSize(minHeight = 300.dp)
                                .padding(vertical = 20.dp),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.CenterHorizontally,
                        ) {
                            DefaultErrorState()

                            EloButton(
                                text = stringResource(
                                    FoundationR.string.button_label_close
                                ),
                                onClick = remember(model) {
                                    { model.handleEvent(OfferViewModel.Event.Close) }
                                },
                                modifier = Modifier.padding(top = 20.dp),
                            )
                        }
                    }
                }

                OfferViewModel.State.Loading -> Loading()

                is OfferViewModel.State.Loaded -> Box {
                    WelcomeOfferLoaded(
                        model = model,
                        loaded = state
                    )

                    // Declared after the content so it draws on top. The offset pushes it 5dp
                    // right and 5dp up, over the card's corner.
                    EloIconButton(
                        onClick = remember(model) {
                            { model.handleEvent(OfferViewModel.Event.Close) }
                        },
                        modifier = Modifier
                            .align(Alignment.TopEnd)
                            .offset(x = 5.dp, y = (-5).dp),
                        background = SolidColor(LocalShopColors.current.baseColor),
                    ) {
                        Icon(
                            painter = painterResource(AssetsR.drawable.icon_close),
                            contentDescription = stringResource(FoundationR.string.button_label_close),
                        )
                    }
                }
            }
        }
    }
}

@Composable
private fun WelcomeOfferLoaded(
    model: OfferViewModel,
    loaded: OfferViewModel.State.Loaded,
    modifier: Modifier = Modifier,
) {
    val colors = LocalShopColors.current

    Box(
        modifier = modifier
            .fillMaxWidth()
            .background(
                brush = Brush.verticalGradient(
                    listOf(
                        colors.gradient1,
                        colors.gradient2,
                    )
                ),
                shape = EloShapes.group,
            )
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(45.dp),
            contentAlignment = Alignment.Center
        ) {
            // Only the exact name "anniversaryOffer" picks the anniversary headline; every other
            // name, unknown ones too, gets the welcome one.
            Text(
                text = stringResource(
                    if (
                        loaded.offerName == "anniversaryOffer"
                    ) ShopR.string.anniversary_offer_popup_headline
                    else ShopR.string.welcome_offer_popup_headline
                ),
                color = colors.baseColor,
                textAlign = TextAlign.Center,
                style = EloTheme.typography.subtitle1,
            )
        }

        // The 45dp top padding matches the 45dp headline box above, so this panel starts right
        // under the headline.
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
            modifier = Modifier
                .padding(start = 6.dp, top = 45.dp, end = 6.dp, bottom = 6.dp)
                .fillMaxWidth()
                .background(
                    brush = Brush.verticalGradient(
                        listOf(
                            colors.gradient3,
                            colors.gradient4,
                        )
                    ),
                    shape = EloShapes.group,
                )
                .padding(
                    horizontal = 24.dp,
                    vertical = 12.dp
                ),
        ) {

            Text(
                text = stringResource(
                    if (loaded.offerName == "anniversaryOffer")
                        ShopR.string.anniversary_offer_popup_text
                    else
                        ShopR.string.welcome_offer_popup_text
                ),
                color = colors.contentColor,
                textAlign = if (loaded.offerName == "anniversaryOffer") TextAlign.Center else TextAlign.Start,
                style = EloTheme.typography.body2,
            )

            Box(
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .padding(top = 20.dp)
            ) {
                EloImage(
                    data = AssetUris.create("shop/shop8.webp"),
                    modifier = Modifier.aspectRatio(1.2857143f),
                )

                JewelsOutlinedText(
                    jewels = loaded.product.jewels,
                    modifier = Modifier.align(Alignment.BottomCenter)
                )

                // The badge is shown only when moreContent is non-null.
                loaded.moreContent?.let { moreContent ->
                    ShopMoreBadge(
                        more = moreContent,
                        modifier = Modifier
                            .align(Alignment.CenterEnd)
                            .rotate(15f),
                    )
                }

                // Color.Unspecified keeps the ribbon drawable's own colours. The -20dp offset lets
                // it stick out above the image.
                if (loaded.offerName == "anniversaryOffer") {
                    Icon(
                        painter = painterResource(AssetsR.drawable.ribbon),
                        contentDescription = null,
                        tint = Color.Unspecified,
                        modifier = Modifier
                            .align(Alignment.TopEnd)
                            .offset(y = (-20).dp)
                            .size(70.dp)
                    )
                }
            }


            // price to buy
            EloButton(
                text = loaded.product.price,
                onClick = remember(model) {
                    { model.handleEvent(OfferViewModel.Event.Buy) }
                },
                colors = EloButtonDefaults.whiteButtonColors(),
                modifier = Modifier
                    .padding(top = 6.dp)
                    .align(Alignment.CenterHorizontally)
                    .defaultMinSize(minWidth = 120.dp),
            )

            // remaining time, refreshed every second on the last day and every minute before
            val validDuration = produceState(
                initialValue = (-1).seconds,
            ) {
                // The loop ends when produceState's coroutine is cancelled on leaving composition,
                // or through the break once the offer has expired.
                while (currentCoroutineContext().isActive) {
                    val now = EloClock.currentTimeMillis()
                    // If the offer has already expired on the first pass, value keeps its -1s
                    // initial value and the countdown text below stays hidden.
                    if (now < loaded.validTillDate) {
                        (loaded.validTillDate - now)
                            .milliseconds
                            .also { value = it }

                        // Only whole days are shown at one day or more, so a per-minute refresh is
                        // enough there.
                        if (value >= 1.days) {
                            delay(60.seconds)
                        } else {
                            delay(1.seconds)
                        }
                    } else {
                        break
                    }
                }
            }

            // The text fades in once the first positive duration arrives, so the -1s placeholder
            // is never visible.
            val alpha = animateFloatAsState(
                if (validDuration.value > 0.seconds) 1f else 0f
            )

            val validDurationText = buildString {
                append(
                    if (validDuration.value >= 1.days) {
                        // inWholeDays truncates, e.g. 2 days 23 hours shows as 2 days.
                        val days = validDuration.value.inWholeDays
                        quantityStringResource(
                            ShopR.plurals.offer_popup_available_for_x_days,
                            days.toInt(),
                            days,
                        )
                    } else {
                        // This branch runs only for less than one day, so hours stay within 0..23.
                        // E.g. 3725 s gives 1 h, 2 min, 5 s. The -1s placeholder gives 0:00:00
                        // while hidden.
                        val totalSeconds = validDuration.value.inWholeSeconds.toInt()

                        val seconds = totalSeconds % 60
                        val minutes = (totalSeconds / 60) % 60
                        val hours = (totalSeconds / 3600)

                        stringResource(
                            ShopR.string.offer_popup_remaining_time,
                            hours,
                            minutes,
                            seconds,
                        )
                    }
                )
            }

            Text(
                text = validDurationText,
                modifier = Modifier
                    .padding(top = 4.dp)
                    .align(Alignment.CenterHorizontally)
                    .alpha(alpha.value),
                color = colors.neutralDarkColor,
                style = EloTheme.typography.body2,
            )
        }
    }
}

// Close icon content for the offer's icon button, tinted with the shop content color.
internal val closeIconLambda: @Composable BoxScope.() -> Unit = {
    Icon(
        painter = painterResource(AssetsR.drawable.icon_close),
        contentDescription = null,
        modifier = Modifier.size(18.dp),
        tint = LocalShopColors.current.contentColor,
    )
}
