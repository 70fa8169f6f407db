/*
 * Draws one selectable subscription plan card: an optional label on a coloured rounded strip
 * behind the top of the card, then a card with an image for the product, an optional savings
 * badge, the price, a period caption and, for yearly or three-month plans, a billing note. The
 * product's period picks the strip shade and the texts. The caller supplies the selection state,
 * savings, label, extra content and click handler. Tapping anywhere in the outer box calls onClick
 * with no press indication.
 */
package com.obledex.app.billing.ui.common

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.obledex.app.billing.R
import com.obledex.app.billing.domain.models.SubscriptionPeriod
import com.obledex.app.billing.domain.models.SubscriptionProduct
import com.obledex.app.billing.ui.subscription.harryUri
import com.obledex.app.compose.ui.EloImage
import com.obledex.app.compose.ui.EloShapes
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.badge
import com.obledex.app.compose.ui.clickableNoIndication

/**
 * Holds no state of its own, so the caller must keep selected and pass a new value after onClick
 * for the border to change.
 */
@Composable
fun SubscriptionProduct(
    product: SubscriptionProduct,
    modifier: Modifier = Modifier,
    selected: Boolean = false,
    savings: Int? = null,
    label: String? = null,
    additionalContent: @Composable ColumnScope.() -> Unit = {},
    onClick: () -> Unit = {},
) {
    val colors = EloTheme.colors
    // Only Yearly and ThreeMonths set a flag; any other period falls through to the default
    // branches below.
    val annual = product.period == SubscriptionPeriod.Yearly
    val threeMonths = product.period == SubscriptionPeriod.ThreeMonths
    // Yearly plans get the darker shade behind their label, and every other period gets the plain
    // secondary colour.
    val backgroundColor = if (annual) colors.secondaryDarkColor else colors.secondaryColor
    Box(
        modifier = modifier.clickableNoIndication(onClick = onClick),
    ) {
        // The background behind the label.
        if (label != null) {
            // Drawn first in the Box, so the Column paints over it: the 70dp strip shows around
            // the label text and behind the top corners of the main card. Without a label no strip
            // is drawn.
            Spacer(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(70.dp)
                    .background(backgroundColor, EloShapes.bigRoundedBox)
            )
        }
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Content for the label background.
            if (label != null) {
                // The 6dp padding sets how much of the strip is taken by the label before the main
                // card starts.
                Text(
                    text = label,
                    modifier = Modifier.padding(6.dp),
                    color = colors.baseColor,
                    textAlign = TextAlign.Center,
                    style = EloTheme.typography.button
                )
            }
            // The main box.
            Box(
                modifier = Modifier.background(colors.baseColor, EloShapes.bigRoundedBox)
            ) {
                // The 30% neutral tint sits on the opaque base colour of the enclosing Box. The
                // border comes before the 12dp padding, so it follows the card's outer edge rather
                // than the content.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(
                            color = colors.neutralLightColor.copy(alpha = 0.3f),
                            shape = EloShapes.bigRoundedBox
                        )
                        .then(
                            if (selected)
                                Modifier.border(3.dp, colors.secondaryColor, EloShapes.bigRoundedBox)
                            else
                                Modifier
                        )
                        .padding(12.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // The Box stacks the badge over the image rather than below it.
                    Box(
                        modifier = Modifier
                    ) {
                        // The top padding sits outside the fixed size, so the box is 98dp tall
                        // with the 86dp circle in its lower part.
                        EloImage(
                            data = harryUri(product),
                            modifier = Modifier
                                .align(Alignment.Center)
                                .padding(top = 12.dp)
                                .size(86.dp)
                                .clip(CircleShape)
                        )
                        // Both ends are checked, so null, 0 or 100 hide the badge. For example, 25
                        // is passed as the format argument to the save string.
                        if (savings != null && savings in 1..99) {
                            val text = stringResource(R.string.subscription_save, savings)
                            Text(
                                text = text,
                                modifier = Modifier
                                    .align(Alignment.BottomCenter)
                                    .badge(colors.secondaryColor, 2.dp, colors.baseColor, EloShapes.badge)
                                    .padding(horizontal = 6.dp, vertical = 4.dp),
                                color = colors.baseColor,
                                textAlign = TextAlign.Center,
                                style = EloTheme.typography.button
                            )
                        }
                    }
                    // The product's price string is shown as it is, with no formatting here.
                    Text(
                        text = product.price,
                        modifier = Modifier.padding(top = 15.dp),
                        color = colors.contentColor,
                        style = EloTheme.typography.subtitle1
                    )
                    // Both non-yearly branches name the same resource, so every period other than
                    // Yearly shows the three-months-once caption.
                    Text(
                        text = stringResource(
                            if (annual) R.string.subscription_annually
                            else if (threeMonths) R.string.subscription_three_months_once
                            else R.string.subscription_three_months_once
                        ),
                        color = colors.neutralDarkColor,
                        style = EloTheme.typography.caption
                    )
                    // Other periods get no note. Yearly builds two lines: the billed-annually
                    // string formatted with the price, a newline, then the cancel-anytime string.
                    if (annual || threeMonths) {
                        val text = if (threeMonths)
                            stringResource(R.string.subscription_three_months_info)
                        else
                            stringResource(R.string.subscription_billed_annually, product.price) + "\n" +
                                    stringResource(R.string.subscription_cancel_anytime)
                        // The 30dp side padding narrows the width the note wraps in.
                        Text(
                            text = text,
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(horizontal = 30.dp),
                            color = colors.neutralColor,
                            textAlign = TextAlign.Center,
                            style = EloTheme.typography.overline
                        )
                    }
                    // Caller content is placed last, below the texts and inside the card's padding
                    // and border.
                    additionalContent()
                }
            }
        }
    }
}
