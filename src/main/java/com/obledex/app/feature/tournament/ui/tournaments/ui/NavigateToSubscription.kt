/*
 * Callable that opens the subscription screen, so an instance can be passed directly as an onClick
 * handler.
 */
package com.obledex.app.feature.tournament.ui.tournaments.ui

import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.screen.ScreenName

internal class NavigateToSubscription(
    val navigator: EloNavigation
) : () -> Unit {

    override fun invoke() {
        navigator.navigate(ScreenName.Subscription)
    }
}
