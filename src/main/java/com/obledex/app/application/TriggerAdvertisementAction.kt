/*
 * Resets navigation to the root screen, suspends until the desktop is reached, then triggers the
 * advertisement resolved through Koin.
 */
package com.obledex.app.application

import com.obledex.app.advertisement.domain.Advertisement
import org.koin.core.component.get

suspend fun triggerAdvertisementAction(
    debugComponent: EloDeveloperSettings,
) {
    debugComponent.navigator.goBackToRoot()
    debugComponent.navigator.awaitDesktop()
    debugComponent.get<Advertisement>().trigger()
}
