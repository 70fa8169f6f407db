/*
 * Renders a shop card for a jewels offer, with a headline, a pulsing jewels image carrying the
 * jewel count and an optional badge, a "one left" label, a price button and a busy overlay,
 * followed by a countdown to the offer's expiry below the card. JewelsOfferProduct owns all the
 * state. A produceState coroutine recomputes the remaining time each second, an infinite scale
 * animation pulses the image while enabled, and the image's layout coordinates are recorded so the
 * button can hand them to the click callback. Countdown only reads the shared duration state and
 * formats it either as whole days or as hours, minutes and seconds, fading out once no time
 * remains.
 */
package com.obledex.app.feature.shop.ui.shop

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource

import com.obledex.app.billing.domain.models.AssetProduct
import com.obledex.app.compose.ui.EloButtonDefaults
import com.obledex.app.compose.ui.EloButton
import com.obledex.app.compose.ui.EloImage
import com.obledex.app.compose.ui.EloShapes
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.quantityStringResource
import com.obledex.app.core.utils.epochMillis
import com.obledex.app.core.utils.EloClock
import com.obledex.app.feature.shop.R
import com.obledex.app.feature.shop.ShopModule
import com.obledex.app.feature.shop.ui.common.JewelsOutlinedText
import com.obledex.app.feature.shop.ui.common.LocalShopColors
import com.obledex.app.feature.shop.ui.common.ShopMoreBadge

import kotlin.time.Duration
import kotlin.time.Duration.Companion.days
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds

import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

import org.threeten.bp.ZonedDateTime

/**
 * A null onClick leaves the price button disabled even when enabled is true. When clicked, onClick
 * receives the last recorded coordinates of the jewels image.
 */
@Composable
fun JewelsOfferProduct(
    offerName: String,
    product: AssetProduct,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    busy: Boolean = false,
    moreContent: Int? = null,
    jewelsAnimationRunning: Boolean,
    withRibbon: Boolean = true,
    validTill: ZonedDateTime? = null,
    onClick: ((LayoutCoordinates?) -> Unit)?
) {
    val typography = EloTheme.typography
    val colors = LocalShopColors.current

    // Ticks once per second until the offer has expired.
    val countdown = produceState(initialValue = (-1).seconds, product, enabled, validTill) {
        // The keys product, enabled and validTill restart this producer whenever any of them
        // changes. While disabled, or with no validTill, the value stays at its initial -1 second,
        // which Countdown draws fully transparent.
        if (!enabled) return@produceState
        val validTillMillis = validTill?.epochMillis ?: return@produceState
        while (currentCoroutineContext().isActive) {
            // For example, a validTill 90 000 ms after the clock reading gives 90 s, and the next
            // tick gives about 89 s.
            value = (validTillMillis - EloClock.currentTimeMillis()).milliseconds
            // The loop stops only once the value is negative, so a reading of exactly zero waits
            // one more second. The last value kept is therefore negative, and that keeps the
            // countdown hidden.
            if (value < 0.seconds) break
            delay(1.seconds)
        }
    }

    // Stays null until the image is first laid out. A click before that passes null to onClick.
    var friendlyRowPosition by remember { mutableStateOf<LayoutCoordinates?>(null) }
    // Dims the whole column, countdown included, to half opacity only when the offer is disabled
    // and no jewels animation is running. The change takes 500 ms and starts after a 250 ms delay.
    val alpha by animateFloatAsState(if (jewelsAnimationRunning || enabled) 1f else 0.5f, animationSpec = tween(500, delayMillis = 250))
    // Kept across recompositions so the pulse continues instead of restarting at 1.
    val jewelsImageScale = remember { Animatable(initialValue = 1f) }

    // Keyed on enabled, so toggling it cancels the running animation and starts the other branch.
    // The infinite animateTo never returns on its own.
    LaunchedEffect(enabled) {
        if (enabled) {
            // Goes from 1 to 1.1 over 2000 ms, then reverses back, so one full pulse lasts 4 s.
            jewelsImageScale.animateTo(
                targetValue = 1.1f,
                animationSpec = infiniteRepeatable(
                    animation = tween(2000, easing = LinearEasing),
                    repeatMode = RepeatMode.Reverse
                )
            )
        } else {
            // Settles the image back to its normal size with the default animation spec.
            jewelsImageScale.animateTo(1f)
        }
    }

    Column(
        modifier = modifier.alpha(alpha),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        ProductCard(
            background = Brush.verticalGradient(listOf(colors.gradient1, colors.gradient2)),
            modifier = Modifier.fillMaxWidth(),
            outerContent = {
                if(withRibbon) {
                    // The ribbon sticks out 15 dp beyond the card's top-right corner.
                    // Color.Unspecified keeps the drawable's own colours instead of tinting it.
                    Icon(
                        painter = painterResource(id = com.obledex.app.ui.assets.R.drawable.ribbon),
                        contentDescription = null,
                        modifier = Modifier
                            .align(Alignment.TopEnd)
                            .offset(x = 15.dp, y = (-15).dp)
                            .size(60.dp),
                        tint = Color.Unspecified
                    )
                }
            }
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth(),
            ) {
                // Only the exact offer name "anniversaryOffer" selects the anniversary headline.
                // Every other name falls back to the welcome headline.
                val text = stringResource(
                    id =
                        if (offerName == "anniversaryOffer")
                            R.string.anniversary_offer_popup_headline
                        else
                            R.string.tournament_shop_jewels_welcome_headline
                )

                Text(
                    text = text,
                    modifier = Modifier.fillMaxWidth()
                        .background(Color.Black.copy(0.3f))
                        .padding(vertical = 6.dp),
                    style = typography.subtitle1,
                    color = colors.baseColor,
                    textAlign = TextAlign.Center
                )
                Row(modifier = Modifier.fillMaxWidth()) {
                    Box {
                        val density = LocalDensity.current
                        val yOffset = 15.dp
                        // graphicsLayer translation is given in pixels, so the 15 dp lift is
                        // converted through the current density.
                        val yOffsetPx = with(density) { yOffset.toPx() }
                        // The image always comes from product index 5, whatever product is passed
                        // in.
                        val offerImage = ShopModule.shopProductUri(5)
                        // The layout size is 128 × 100 dp (160 and 125 scaled by 0.8). The lift
                        // and the pulsing scale are applied in graphicsLayer, so they change the
                        // drawing without moving the neighbouring views. The recorded coordinates
                        // are updated on every layout pass.
                        EloImage(
                            data = offerImage,
                            modifier = Modifier
                                .size(width = 160.dp * 0.8f, height = 125.dp * 0.8f)
                                .graphicsLayer(
                                    translationY = -yOffsetPx,
                                    scaleX = jewelsImageScale.value,
                                    scaleY = jewelsImageScale.value
                                )
                                .onGloballyPositioned { coordinates ->
                                    friendlyRowPosition = coordinates
                                }
                        )

                        // Declared after the image inside the Box, so the jewel count draws on top
                        // of it, pinned to the bottom edge.
                        JewelsOutlinedText(
                            jewels = product.jewels,
                            modifier = Modifier
                                .align(Alignment.BottomCenter)
                                .padding(bottom = 12.dp),
                            style = EloTheme.typography.h5
                        )

                        // The tilted badge appears only when a moreContent value is supplied.
                        if (moreContent != null) {
                            ShopMoreBadge(
                                more = moreContent,
                                modifier = Modifier
                                    .align(Alignment.TopEnd)
                                    .rotate(15f),
                                style1 = EloTheme.typography.subtitle1,
                                style2 = EloTheme.typography.caption
                            )
                        }
                    }

                    // The flexible spacer pushes the label and button column against the card's
                    // right edge.
                    Spacer(modifier = Modifier.weight(1f))

                    Column(
                        modifier = Modifier
                            .align(Alignment.Bottom)
                            .padding(vertical = 12.dp, horizontal = 12.dp),
                        verticalArrangement = Arrangement.spacedBy(6.dp, Alignment.Bottom),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Text(
                            modifier = Modifier.background(Color.Black.copy(0.3f), shape = EloShapes.smallBadge)
                                .padding(horizontal = 15.dp, vertical = 2.dp),
                            text = stringResource(R.string.shop_offer_one_left),
                            color = colors.baseColor,
                            style = EloTheme.typography.caption
                        )

                        // The button shows the product's price string and forwards the current
                        // image coordinates to onClick.
                        EloButton(
                            text = stringResource(R.string.shop_button_label_only_price, product.price),
                            onClick = {
                                onClick?.invoke(friendlyRowPosition)
                            },
                            modifier = Modifier.align(Alignment.End),
                            enabled = enabled && onClick != null,
                            colors = EloButtonDefaults.whiteButtonColors()
                        )
                    }
                }
            }
            // Drawn last inside the card so the busy overlay covers the rest of the card's
            // content.
            Busy(
                busy,
                backgroundColor = colors.contentColor.copy(alpha = 0.3f),
                contentColor = colors.baseColor
            )
        }
        // Placed outside the card and fed by the same ticking state, so it updates once per
        // second.
        Countdown(countdown, Modifier.padding(top = 6.dp))
    }
}

/**
 * Shows remaining time from the shared duration state. Recomposition is driven by reads of
 * countdown.value.
 */
@Composable
private fun Countdown(countdown: State<Duration>, modifier: Modifier = Modifier) {
    // Any value at or below zero, including the initial -1 second, animates the text to fully
    // transparent.
    val alpha by animateFloatAsState(if (countdown.value > 0.seconds) 1f else 0f)
    val text = buildString {
        val remaining = countdown.value
        // For example, 2 days and 5 hours gives inWholeDays = 2. That number is passed both as the
        // plural quantity and as the format argument.
        if (remaining >= 1.days) {
            append(
                quantityStringResource(
                    R.plurals.offer_popup_available_for_x_days,
                    remaining.inWholeDays.toInt(),
                    remaining.inWholeDays
                )
            )
        } else {
            // For example, 3725 s splits into 1 hour, 2 minutes and 5 seconds. Hours are not
            // wrapped, but this branch only runs for durations under one day, so hours stay at 23
            // or below.
            val totalSeconds = remaining.inWholeSeconds.toInt()
            val seconds = totalSeconds % 60
            val minutes = totalSeconds / 60 % 60
            val hours = totalSeconds / 3600
            append(stringResource(R.string.offer_popup_remaining_time, hours, minutes, seconds))
        }
    }
    Text(
        text = text,
        modifier = modifier.alpha(alpha),
        color = EloTheme.colors.neutralColor,
        style = EloTheme.typography.caption
    )
}
