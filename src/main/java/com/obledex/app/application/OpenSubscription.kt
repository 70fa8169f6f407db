/*
 * Opens the subscription screen with default SubscriptionArgs; it takes no user or group data.
 */
package com.obledex.app.application

import com.obledex.app.core.components.navigator.SubscriptionArgs
import com.obledex.app.core.components.screen.ScreenName

internal class OpenSubscription(private val settings: EloDeveloperSettings) {
    suspend fun run() {
        settings.navigator.navigate(
            screenName = ScreenName.Subscription,
            args = SubscriptionArgs(),
        )
    }
}
