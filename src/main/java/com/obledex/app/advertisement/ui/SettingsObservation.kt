/*
 * Runs the controller's settings observation as a suspending task.
 */
package com.obledex.app.advertisement.ui

private class SettingsObservation(
  private val controller: AdvertisementPopupController,
) {
  suspend fun run() {
    controller.observeSettings()
  }
}
