/*
 * Declares a Funding composable that takes the billing domain's funding progress and an optional
 * modifier.
 */
package com.obledex.app.feature.gamestart.ui.desktop

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.obledex.app.billing.domain.models.FundingProgress

@Composable
fun Funding(fundingProgress: FundingProgress, modifier: Modifier = Modifier) {
}
