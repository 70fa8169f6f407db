/*
 * Adds a single lazy-list item keyed "funding_progress" that shows the billing UI's
 * FundingProgress for the section's value, padded 40dp above and 12dp below.
 */
package com.obledex.app.feature.gamestart.ui.desktop

import androidx.compose.foundation.layout.padding
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.obledex.app.billing.ui.common.FundingProgress
import com.obledex.app.compose.ui.lazylist.LazyListSpanScope

fun LazyListSpanScope.fundingProgress(section: GamesSection.FundingProgress) {
    item("funding_progress") {
        FundingProgress(
            fundingProgress = section.fundingProgress,
            modifier = Modifier.padding(top = 40.dp, bottom = 12.dp),
        )
    }
}
