/*
 * Maps an access level and a subscription period to the colors a subscription product uses for its
 * background, selected state, checkbox and button, all drawn from the injected EloColors palette.
 * Each method wraps its choice in rememberUpdatedState, so callers read a State whose value
 * follows the latest arguments on every recomposition. PremiumSupport always gets shades of
 * warningColor2; every other level gets the secondary colors.
 */
package com.obledex.app.billing.ui.subscription

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.graphics.Color
import com.obledex.app.billing.domain.models.AccessLevel
import com.obledex.app.billing.domain.models.SubscriptionPeriod
import com.obledex.app.compose.ui.EloColors

internal class DefaultSubscriptionProductColors(
    private val colors: EloColors
) : SubscriptionProductColors {

    /**
     * Only this method varies by period: PremiumSupport yearly gets warningColor2 at alpha 0.7 and
     * other periods get alpha 0.5, while other levels get secondaryDarkColor for yearly and
     * secondaryColor otherwise.
     */
    @Composable
    override fun backgroundColor(
        accessLevel: AccessLevel,
        period: SubscriptionPeriod
    ): State<Color> {
        return rememberUpdatedState(
            newValue = when (accessLevel) {
                AccessLevel.PremiumSupport -> when (period) {
                    SubscriptionPeriod.Yearly -> colors.warningColor2.copy(alpha = .7f)
                    else -> colors.warningColor2.copy(alpha = .5f)
                }
                else -> when (period) {
                    SubscriptionPeriod.Yearly -> colors.secondaryDarkColor
                    else -> colors.secondaryColor
                }
            }
        )
    }

    /**
     * The period argument is ignored here, so both periods of one level share a selected color.
     */
    @Composable
    override fun selectedColor(
        accessLevel: AccessLevel,
        period: SubscriptionPeriod
    ): State<Color> {
        return rememberUpdatedState(
            newValue = when (accessLevel) {
                AccessLevel.PremiumSupport -> colors.warningColor2
                else -> colors.secondaryColor
            }
        )
    }

    /**
     * The period is ignored as well; non-premium levels use the darker secondary shade here, not
     * secondaryColor.
     */
    @Composable
    override fun checkboxColor(
        accessLevel: AccessLevel,
        period: SubscriptionPeriod
    ): State<Color> {
        return rememberUpdatedState(
            newValue = when (accessLevel) {
                AccessLevel.PremiumSupport -> colors.warningColor2
                else -> colors.secondaryDarkColor
            }
        )
    }

    /**
     * The access level may be null, and null falls into the else branch, giving secondaryColor.
     */
    @Composable
    override fun buttonColor(accessLevel: AccessLevel?): State<Color> {
        return rememberUpdatedState(
            newValue = when (accessLevel) {
                AccessLevel.PremiumSupport -> colors.warningColor2
                else -> colors.secondaryColor
            }
        )
    }

}
