/*
 * Builds the loaded funding screen inside a lazy column. A progress item always comes first. While
 * the funding goal is unreached and the access level isn't PremiumSupport, a support headline and
 * three support options follow. A details web view comes last when a details URL exists. The class
 * is itself a function over LazyListScope, so an instance can be passed wherever a list-building
 * lambda is expected, with all inputs fixed at construction.
 */
package com.obledex.app.billing.ui.funding

import android.content.Context
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.obledex.app.billing.R
import com.obledex.app.billing.domain.models.AccessLevel
import com.obledex.app.core.components.navigator.EloNavigation

/**
 * The web view is supplied from outside rather than built here, so the details item only displays
 * an instance it does not create.
 */
internal class FundingLoadedItems(
    private val state: FundingViewModel.State.Loaded,
    private val navigator: EloNavigation,
    private val context: Context,
    private val webView: ScrollingWebView,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        // Fixed keys let the lazy column keep each item's identity when the support items appear
        // or vanish between states.
        lazyColumn.item(key = "progress") {
            progressContent(state)
        }

        // Both conditions must hold: with goalReached false but access PremiumSupport, all four
        // support items are skipped and only progress and details can show.
        if (!state.fundingProgress.goalReached && state.fundingProgress.accessLevel != AccessLevel.PremiumSupport) {
            lazyColumn.item(key = "support_headline") { ItemSupportHeadline() }

            lazyColumn.item(key = "support_subscription") {
                supportSubscriptionContent(navigator)
            }

            lazyColumn.item(key = "support_jewels") {
                supportJewelsContent(navigator)
            }

            lazyColumn.item(key = "spend") {
                FundingSupportItem(
                    icon = com.obledex.app.ui.assets.R.drawable.icon_play_circle,
                    headline = stringResource(R.string.funding_paypal_headline),
                    subline = stringResource(R.string.funding_paypal_subline),
                    modifier = Modifier.padding(top = 20.dp),
                    onClick = { spendContent(context) },
                )
            }
        }

        // Copied into a local so Kotlin can smart-cast it to non-null, which it cannot do on
        // another object's property.
        val detailsURL = state.fundingProgress.detailsURL
        if (detailsURL != null) {
            lazyColumn.item(key = "details") {
                // The factory hands out the already created web view instead of building a new one
                AndroidView(
                    factory = { webView },
                    modifier = Modifier
                        .fillMaxWidth()
                        .fillMaxHeight(),
                )
            }
        }
    }
}
