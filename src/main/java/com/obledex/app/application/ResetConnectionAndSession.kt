/*
 * Opens the groups screen, waits five seconds, opens the system Wi-Fi settings, then invalidates
 * the session, in that order.
 */
package com.obledex.app.application

import android.content.Intent
import android.provider.Settings
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.session.SessionHandling
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.delay
import org.koin.core.component.get

internal class ResetConnectionAndSession(private val settings: EloDeveloperSettings) {
    suspend fun run() {
        settings.navigator.navigate(ScreenName.Groups)
        delay(5.seconds)
        // If no activity is available, the Wi-Fi settings step is skipped, but the session is
        // still invalidated.
        settings.eloActivity.activity?.startActivity(Intent(Settings.ACTION_WIFI_SETTINGS))
        settings.get<SessionHandling>().invalidateSession()
    }
}
