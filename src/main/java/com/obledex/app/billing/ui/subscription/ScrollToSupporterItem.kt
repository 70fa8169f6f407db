package com.obledex.app.billing.ui.subscription

import androidx.compose.foundation.lazy.LazyListState

import com.obledex.app.core.components.navigator.SubscriptionArgs

/**
 * Animates a scroll to the item following the optional reason and supporter sections.
 */
internal suspend fun scrollToSupporterItem(
    viewModel: SubscriptionViewModel,
    item: SubscriptionViewModel.State.Loaded,
    scrollState: LazyListState,
) {
    // Counts leading sections: base 1, plus reason (null args means none), plus supporter; both
    // present gives 3.
    var sectionIndex = if (viewModel.args?.withReason == true) 2 else 1
    if (item.supporterProducts != null) {
        sectionIndex++
    }
    scrollState.animateScrollToItem(sectionIndex)
}
