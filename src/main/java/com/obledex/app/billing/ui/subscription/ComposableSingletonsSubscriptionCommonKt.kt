/*
 * Holds one shared composable lambda that renders the localized redeem-code label as a Text inside
 * a row, such as a button's content.
 */
package com.obledex.app.billing.ui.subscription

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.obledex.app.billing.R

@Suppress("FunctionName")
internal object ComposableSingletonsSubscriptionCommonKt {
    val redeemCodeLambda: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.subscription_redeem_code)) }
}
