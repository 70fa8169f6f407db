/*
 * This raises a TimeoutException on the match context after a true value has held for ten seconds.
 */
package com.obledex.app.game.sdkbridge.bloc

import java.util.concurrent.TimeoutException
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.delay

/** Checks if the bridge is not ready after 10 seconds */
internal suspend fun AbstractSdkBridge.checkBridgeReadyTimeout(ready: Boolean) {
    if (ready) {
        // collectLatest cancels this wait when a newer value arrives, so the warning and error are
        // reached only if no value replaced this one.
        delay(10.seconds)
        logger.warn(marker = marker) { "bridge not ready after 10 seconds" }
        matchContext.onError(
            TimeoutException("${marker.name}: SDK bridge not ready after 10 seconds"),
        )
    }
}
