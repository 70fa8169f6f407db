/*
 * Callback that leaves the current screen by delegating to the navigator's goBack.
 */
package com.obledex.app.feature.tournament.ui.shop

import com.obledex.app.core.components.navigator.EloNavigation

private class NavigateBackAction(
    private val navigator: EloNavigation
) : Function0<Unit> {

    override fun invoke() {
        navigator.goBack()
    }
}
