/*
 * Renders a subscription promotion card whose artwork, text color, headline, button label and
 * button colors all depend on the integer variant in the view model state. Content wraps drawing
 * in EloTheme and delegates to the inherited two-argument Content with an unspecified color.
 * CardContent sends Consume once when it enters composition, and GotoSubscription when the button
 * is tapped, both through onEvent. Variants 0 to 2 show a game image, a rounded game-count
 * headline and a price footer. Any other variant shows a generic icon image with a trial-and-price
 * subline and no footer.
 */
package com.obledex.app.customcard.ui.eloplus.ui

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.rememberImagePainter
import com.obledex.app.billing.R
import com.obledex.app.billing.customcards.viewmodel.EloPlusCustomCardViewModel
import com.obledex.app.billing.ui.asString
import com.obledex.app.billing.ui.subscription.formatAmount
import com.obledex.app.compose.ui.AbstractCardComposeView
import com.obledex.app.compose.ui.EloButton
import com.obledex.app.compose.ui.EloButtonDefaults
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.ui.assets.AssetUris

/**
 * The generic arguments tie this card to the EloPlusCustomCardViewModel State it draws and the
 * Event values it emits through onEvent.
 */
internal class EloPlusCustomCardView(context: Context) : AbstractCardComposeView<EloPlusCustomCardViewModel.State, EloPlusCustomCardViewModel.Event>(context) {

    @Composable
    override fun Content(state: EloPlusCustomCardViewModel.State) {
        EloTheme {
            Content(state, Color.Unspecified)
        }
    }

    @Composable
    override fun BoxWithConstraintsScope.CardContent(state: EloPlusCustomCardViewModel.State) {
        // The key is a constant, so Consume is sent once when CardContent enters composition and
        // is not sent again on recomposition; it is sent again only if the content leaves and
        // re-enters composition.
        LaunchedEffect("consume") {
            onEvent(EloPlusCustomCardViewModel.Event.Consume)
        }

        Background(state.variant, modifier = Modifier.fillMaxSize())

        // Variants 0, 1 and 2 each map to their own game image, and every other value, including
        // negatives, falls back to the icons image.
        val bottomImage = when (state.variant) {
            0 -> "yooloo.webp"
            1 -> "spotthedifference.webp"
            2 -> "rummyclub.webp"
            else -> "icons.webp"
        }

        // Variant 0 uses white text for its image. Variants 1 and 2 use black, and all other
        // variants take the theme's content color.
        val contentColor = when (state.variant) {
            0 -> Color.White
            1 -> Color.Black
            2 -> Color.Black
            else -> EloTheme.colors.contentColor
        }

        val typography = EloTheme.typography

        val context = LocalContext.current

        // The remember call has no keys, so the price is formatted once and keeps that value for
        // as long as this composable stays in composition, even if billingProducts changes later.
        val premiumPriceBody = remember { state.billingProducts.premiumMonthly.formatAmount(isShort = true) }
        // When the monthly product has no trial period, this becomes an empty string, and that
        // empty text is inserted into the variant 0 to 2 button label and the fallback subline.
        val freeTrialPeriodText = state.billingProducts.premiumMonthly.freeTrialPeriod?.asString(context) ?: ""

        Column(
            modifier = Modifier.fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = stringResource(R.string.elo_plus_cc_title),
                modifier = Modifier
                    .align(Alignment.Start)
                    .padding(start = 6.dp, top = 4.dp),
                color = contentColor,
                style = typography.caption
            )

            // The image's fixed aspect ratio makes its height follow the full card width, and Crop
            // fills that box by trimming the overflow.
            Image(
                painter = rememberImagePainter(
                    AssetUris.create("customcards/elo_plus/$bottomImage")
                ),
                contentDescription = null,
                modifier = Modifier
                    .padding(top = 24.dp)
                    .fillMaxWidth()
                    .aspectRatio(1.2705883f),
                contentScale = ContentScale.Crop
            )

            // With weight 1, this column takes whatever height is left between the image and the
            // bottom column, so the headline is centered vertically in that gap.
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
                val contentBody1 = if (state.variant in 0..2) {
                    val size = 10
                    // The count is rounded down to a multiple of 10. For example, 47 gives m = 7
                    // and the label "40+", while 50 gives m = 0 and the plain label "50".
                    val m = state.totalGamesCount % size
                    val countLabel = if (m == 0) {
                        "${stringResource(com.obledex.app.ui.foundation.R.string.integer_label, state.totalGamesCount)}"
                    } else {
                        "${stringResource(com.obledex.app.ui.foundation.R.string.integer_label, state.totalGamesCount - m)}+"
                    }
                    stringResource(R.string.elo_plus_cc_headline_2, countLabel)
                } else {
                    stringResource(R.string.elo_plus_cc_headline_1)
                }

                // Only the fallback variant has a subline, so game variants skip the second text
                // below.
                val contentBody2 = if (state.variant in 0..2) {
                    null
                } else {
                    stringResource(
                        R.string.elo_plus_cc_subline_1,
                        freeTrialPeriodText,
                        premiumPriceBody
                    )
                }

                Text(
                    text = contentBody1,
                    modifier = Modifier
                        .padding(start = 30.dp, top = 24.dp, end = 30.dp),
                    color = contentColor,
                    fontSize = 20.sp,
                    textAlign = TextAlign.Center,
                    style = typography.subtitle1
                )

                contentBody2?.let { text ->
                    Text(
                        text = text,
                        modifier = Modifier
                            .padding(start = 30.dp, top = 6.dp, end = 30.dp),
                        color = contentColor.copy(alpha = 0.7f),
                        textAlign = TextAlign.Center,
                        style = typography.caption
                    )
                }
            }

            Column(
                modifier = Modifier
                    .padding(bottom = 24.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                val action = if (state.variant in 0..2) {
                    stringResource(R.string.elo_plus_cc_button_2, freeTrialPeriodText)
                } else {
                    stringResource(R.string.elo_plus_cc_button_1)
                }

                // Button colors split differently from the text branches. Variants 0 and 1 use
                // premium colors, while variant 2 shares the themed dark and base colors with the
                // fallback variant.
                val colors = if (state.variant in 0..1) {
                    EloButtonDefaults.premiumButtonColors()
                } else {
                    EloButtonDefaults.buttonColors(
                        EloTheme.colors.primaryDarkColor,
                        EloTheme.colors.baseColor,
                    )
                }

                val buttonModifier = Modifier
                    .height(42.dp)
                    .padding(horizontal = 45.dp)
                    .fillMaxWidth()

                EloButton(
                    text = action,
                    onClick = {
                        onEvent(EloPlusCustomCardViewModel.Event.GotoSubscription)
                    },
                    modifier = buttonModifier,
                    colors = colors
                )

                // The price footer appears only under the button for game variants. The fallback
                // variant shows its price in the subline above instead.
                val footerBody = if (state.variant in 0..2) {
                    stringResource(
                        R.string.elo_plus_cc_subline_2,
                        premiumPriceBody
                    )
                } else {
                    null
                }
                footerBody?.let { text ->
                    Text(
                        text = text,
                        modifier = Modifier
                            .padding(top = 4.dp),
                        color = contentColor.copy(alpha = 0.7f),
                        textAlign = TextAlign.Center,
                        style = typography.caption
                    )
                }
            }
        }
    }
}
