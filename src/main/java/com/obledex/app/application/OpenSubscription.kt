package com.obledex.app.application

import com.obledex.app.core.components.navigator.SubscriptionArgs
import com.obledex.app.core.components.screen.ScreenName

internal class OpenSubscription(private val settings: EloDeveloperSettings) {
    suspend fun run() {
        // Passes forceShow = true on every call, whatever the user's current state.
        settings.navigator.navigate(
            screenName = ScreenName.Subscription,
            args = SubscriptionArgs(forceShow = true),
        )
    }
}
