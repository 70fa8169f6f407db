/*
 * Suspending combiner that packs two navigator states and the top card into a Triple, keeping the
 * argument order.
 */
package com.obledex.app.business.notifications.poolmatch

import com.obledex.app.core.components.cardstack.viewmodel.TopCard
import com.obledex.app.core.components.navigator.AbstractNavigatorState

private object NavigatorTripleCombiner {
    suspend operator fun invoke(
        state: AbstractNavigatorState,
        otherState: AbstractNavigatorState,
        topCard: TopCard,
    ) = Triple(state, otherState, topCard)
}
