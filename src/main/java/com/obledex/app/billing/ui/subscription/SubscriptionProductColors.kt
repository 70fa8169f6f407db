package com.obledex.app.billing.ui.subscription

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color

import com.obledex.app.billing.domain.models.AccessLevel
import com.obledex.app.billing.domain.models.SubscriptionPeriod
import com.obledex.app.compose.ui.EloColors

/**
 * Provider for colors of subscription products.
 */
interface SubscriptionProductColors {
    /**
     * Provides a background color for a subscription product.
     *
     * @param accessLevel premium or supporter option.
     * @param period monthly or yearly cycle.
     * @return [State] for [Color].
     */
    @Composable
    fun backgroundColor(accessLevel: AccessLevel, period: SubscriptionPeriod): State<Color>

    /**
     * Provides a background color for a subscription selection checkbox.
     *
     * @param accessLevel premium or supporter option.
     * @param period monthly or yearly cycle.
     * @return [State] for [Color].
     */
    @Composable
    fun checkboxColor(accessLevel: AccessLevel, period: SubscriptionPeriod): State<Color>

    /**
     * Provides a background color for a subscription product selection.
     *
     * @param accessLevel premium or supporter option.
     * @param period monthly or yearly cycle.
     * @return [State] for [Color].
     */
    @Composable
    fun selectedColor(accessLevel: AccessLevel, period: SubscriptionPeriod): State<Color>

    /**
     * Provides a background color for a purchase button.
     *
     * @param accessLevel premium or supporter option.
     * @return [State] for [Color].
     */
    @Composable
    fun buttonColor(accessLevel: AccessLevel?): State<Color>

    /**
     * Callers that don't supply their own colors get this implementation. Its palette comes only
     * from the given EloColors, so a theme change means calling this again with the new colors. A
     * fresh DefaultSubscriptionProductColors is built on each call, so composables should remember
     * the result rather than calling this on every recomposition.
     */
    companion object {
        /**
         * Default [SubscriptionProductColors] based on [colors].
         */
        fun default(colors: EloColors): SubscriptionProductColors = DefaultSubscriptionProductColors(colors)
    }
}
