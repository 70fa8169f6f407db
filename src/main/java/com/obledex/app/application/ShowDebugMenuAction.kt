/*
 * Opens the advertisement manager's debug menu, resolving the manager through Koin from the debug
 * component.
 */
package com.obledex.app.application

import com.obledex.app.advertisement.api.AdvertisementManager
import org.koin.core.component.get

suspend fun showDebugMenuAction(
    debugComponent: EloDeveloperSettings,
) {
    debugComponent.get<AdvertisementManager>().showDebugMenu()
}
