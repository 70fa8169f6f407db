/*
 * Renders the list of benefits for a subscription product as a top-aligned, start-aligned column.
 * The product's access level selects one of two fixed sets of three Benefit rows. The
 * PremiumSupport set uses a filled heart icon and the warning color, and any other level uses the
 * secondary color. The middle supporter row formats a euro amount from the product's Heart asset
 * and picks monthly or yearly wording from the period.
 */
package com.obledex.app.billing.ui.subscription

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import com.obledex.app.billing.R
import com.obledex.app.billing.domain.models.AccessLevel
import com.obledex.app.billing.domain.models.Asset
import com.obledex.app.billing.domain.models.SubscriptionPeriod
import com.obledex.app.billing.domain.models.SubscriptionProduct
import com.obledex.app.compose.ui.EloTheme

import java.text.NumberFormat
import java.util.Currency

@Composable
internal fun SubscriptionProductBenefits(
    product: SubscriptionProduct,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Only PremiumSupport is matched, so every other access level falls into the else set.
        when (product.accessLevel) {
            AccessLevel.PremiumSupport -> {
                Benefit(
                    stringResource(R.string.subscription_benefit_supporter_1),
                    stringResource(R.string.subscription_benefit_supporter_1_appendix),
                    icon = com.obledex.app.ui.assets.R.drawable.icon_favorite_filled,
                    iconColor = EloTheme.colors.warningColor2,
                )
                // Uses the default locale's currency style, with the currency forced to euro and
                // no fraction digits shown.
                val format =
                    NumberFormat.getCurrencyInstance().apply {
                        currency = Currency.getInstance("EUR")
                        maximumFractionDigits = 0
                    }
                // The Heart amount is divided by 100 as a Long before scaling by 1e6, so any
                // remainder is dropped. For example, 1250 becomes 12 and then 12000000.0, and a
                // missing Heart asset yields 0.
                Benefit(
                    stringResource(
                        if (product.period == SubscriptionPeriod.Yearly) {
                            R.string.subscription_benefit_supporter_2_yearly
                        } else {
                            R.string.subscription_benefit_supporter_2_monthly
                        },
                        formatAmount((product.assets[Asset.Heart] ?: 0L) / 100 * 1e6, format, true),
                    ),
                    stringResource(R.string.subscription_benefit_supporter_2_appendix),
                    icon = com.obledex.app.ui.assets.R.drawable.icon_favorite_filled,
                    iconColor = EloTheme.colors.warningColor2,
                )
                Benefit(
                    stringResource(R.string.subscription_benefit_supporter_3),
                    stringResource(R.string.subscription_benefit_supporter_3_appendix),
                    icon = com.obledex.app.ui.assets.R.drawable.icon_favorite_filled,
                    iconColor = EloTheme.colors.warningColor2,
                )
            }
            else -> {
                // These rows pass no icon, so Benefit's default icon parameter applies.
                Benefit(
                    stringResource(R.string.subscription_benefit_6),
                    stringResource(R.string.subscription_benefit_6_appendix),
                    iconColor = EloTheme.colors.secondaryColor,
                )
                Benefit(
                    stringResource(R.string.subscription_benefit_1),
                    stringResource(R.string.subscription_benefit_1_appendix),
                    iconColor = EloTheme.colors.secondaryColor,
                )
                Benefit(
                    stringResource(R.string.subscription_benefit_7),
                    stringResource(R.string.subscription_benefit_7_appendix),
                    iconColor = EloTheme.colors.secondaryColor,
                )
            }
        }
    }
}
