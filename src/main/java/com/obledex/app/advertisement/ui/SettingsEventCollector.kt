/*
 * Collects settings events and shows or hides the controller's units view when the
 * show_ad_time_units setting changes. It acts on the value read from settings, not on anything
 * carried by the event.
 */
package com.obledex.app.advertisement.ui

import com.obledex.app.core.Settings
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.FlowCollector

internal class SettingsEventCollector(
    private val settings: Settings,
    private val controller: AdvertisementPopupController,
) : FlowCollector<Settings.Event> {

    override suspend fun emit(
        event: Settings.Event,
    ) {
        // Events other than a setting change are ignored, as are changes to any other setting
        // name.
        if (event !is Settings.Event.SettingChanged) {
            return
        }

        if (event.name != "show_ad_time_units") {
            return
        }

        // The view calls run on the main dispatcher, whatever dispatcher delivers the event.
        withContext(Dispatchers.Main) {
            if (settings.getBoolean("show_ad_time_units")) {
                controller.showUnitsView()
            } else {
                controller.hideUnitsView()
            }
        }
    }
}
