package com.obledex.app.feature.settings

import com.obledex.app.core.components.navigator.AwaitScreenUseCase
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.feature.settings.domain.model.MailAddress

internal suspend fun settingsModuleStart(
    awaitScreen: AwaitScreenUseCase,
    navigator: EloNavigation,
    address: MailAddress,
) {
    // Waits for the matching back stack entry; stops if none is found
    awaitScreen { entry -> entry.screenName == ScreenName.SettingsStart }
        ?: return

    // Reached only once a SettingsStart entry is found; if awaitScreen returns null,
    // EmailAddressVerified is never navigated to.
    navigator.navigate(ScreenName.EmailAddressVerified)
}
