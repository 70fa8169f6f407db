/*
 * Supplies prebuilt composable pieces of a subscription screen: a centered support message, a
 * checkout button label, a star illustration, a benefits button and a subscription-management
 * link. The two text lambdas build annotated strings from string resources through
 * rememberAnnotatedStringWithIcons and pass iconInlineContent as the Text's inline content map.
 * The management link reads the application id from EloBuildConfig, injected with Koin, and uses
 * the current Context to launch a view intent.
 */
package com.obledex.app.billing.ui.subscription

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.obledex.app.billing.R
import com.obledex.app.billing.domain.models.AccessLevel
import com.obledex.app.billing.ui.common.iconInlineContent
import com.obledex.app.billing.ui.common.rememberAnnotatedStringWithIcons
import com.obledex.app.compose.ui.EloImage
import com.obledex.app.compose.ui.EloTextButton
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.core.application.EloBuildConfig
import com.obledex.app.core.application.asActionViewIntent
import com.obledex.app.core.android.assets.EloEmptyStateUris

import org.koin.compose.koinInject

@Suppress("FunctionName")
internal object ComposableSingletonsSubscriptionIsEloPlusKt {

    /**
     * Full width, 30dp horizontal padding and centered alignment keep the message in a centered
     * column inside the list item.
     */
    val priceTextLambda: @Composable LazyItemScope.() -> Unit =
        {
            val priceText = rememberAnnotatedStringWithIcons(stringResource(R.string.subscription_is_elo_plus_switch_to_support))

            Text(
                priceText,
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 30.dp),
                textAlign = TextAlign.Center,
                style = EloTheme.typography.body2,
                inlineContent = iconInlineContent
            )
        }

    /**
     * Unlike the message above, this label sets no modifier or style, so its layout and text style
     * come from the row that hosts it.
     */
    val checkoutButtonLambda: @Composable RowScope.() -> Unit =
        {
            val priceText = rememberAnnotatedStringWithIcons(stringResource(R.string.subscription_is_elo_plus_checkout_button))

            Text(
                priceText,
                inlineContent = iconInlineContent
            )
        }

    val starImageLambda: @Composable LazyItemScope.() -> Unit =
        {
            EloImage(
                data = EloEmptyStateUris.star,
                modifier = Modifier.size(width = 220.dp, height = 138.dp)
            )
        }

    /**
     * Draws the benefits button in its outlined form for the Premium access level, 20dp below the
     * preceding item.
     */
    val benefitsButtonLambda: @Composable LazyItemScope.() -> Unit =
        {
            BenefitsButton(accessLevel = AccessLevel.Premium, outlined = true, modifier = Modifier.padding(top = 20.dp))
        }

    val subManagementLambda: @Composable LazyItemScope.() -> Unit =
        {
            val config = koinInject<EloBuildConfig>()
            val context = LocalContext.current
            // Opens the Play Store subscription management page for this app
            val onclick = remember(config, context) {
                {
                    context.startActivity(("https://play.google.com/store/account/subscriptions?package=" + config.applicationId).asActionViewIntent())
                }
            }

            EloTextButton(
                onClick = onclick,
                text = stringResource(R.string.subscription_is_elo_plus_sub_management),
                color = EloTheme.colors.secondaryColor,
                modifier = Modifier.padding(top = 12.dp)
            )
        }
}
