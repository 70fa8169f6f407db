/*
 * Wraps the injected navigator as a no-argument callback that calls goBack on it each time it is
 * invoked.
 */
package com.obledex.app.feature.settings.screens.actorsettings.ui

import com.obledex.app.core.components.navigator.EloNavigation

internal class ActorSettingsGoBack(
    private val navigator: EloNavigation,
) : () -> Unit {
    override fun invoke() {
        navigator.goBack()
    }
}
