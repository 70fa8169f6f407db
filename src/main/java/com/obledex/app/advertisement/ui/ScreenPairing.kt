/*
 * Joins a top-card match and a navigator state into a Pair, match first and state second; it is
 * declared suspend but never suspends.
 */
package com.obledex.app.advertisement.ui

import com.obledex.app.core.business.cardstack.TopCardMatch
import com.obledex.app.core.components.navigator.NavigatorControllerState

internal suspend fun pairTopCardWithState(
    match: TopCardMatch,
    state: NavigatorControllerState,
): Pair<TopCardMatch, NavigatorControllerState> = match to state
