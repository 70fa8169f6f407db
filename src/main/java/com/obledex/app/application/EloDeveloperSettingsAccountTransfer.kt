/*
 * Opens the account transfer screen through the developer settings navigator, passing the string
 * "Developer" as its arguments.
 */
package com.obledex.app.application

import com.obledex.app.core.components.screen.ScreenName

internal class EloDeveloperSettingsAccountTransfer(
    private val settings: EloDeveloperSettings,
) {
    suspend operator fun invoke() {
        settings.navigator.navigate(
            screenName = ScreenName.AccountTransfer,
            args = "Developer",
        )
    }
}
