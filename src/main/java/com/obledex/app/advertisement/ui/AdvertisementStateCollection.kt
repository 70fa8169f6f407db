/*
 * Forwards each AdvertisementState emitted by the controller's advertisement flow to its
 * advertisementWatcher callback; run suspends until that collection ends.
 */
package com.obledex.app.advertisement.ui

import com.obledex.app.advertisement.domain.AdvertisementState
import kotlinx.coroutines.flow.FlowCollector

private class AdvertisementStateCollection(
  private val controller: AdvertisementPopupController,
) {
  suspend fun run() {
    val scope = object : FlowCollector<AdvertisementState> {
      override suspend fun emit(value: AdvertisementState) {
        controller.advertisementWatcher(value)
      }
    }
    controller.advertisement.collect(scope)
  }
}
