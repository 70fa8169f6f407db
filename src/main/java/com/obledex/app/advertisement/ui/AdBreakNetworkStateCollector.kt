/*
 * Hides or shows the popup's error text as network connectivity changes, logging each NetworkState
 * the collector receives through the controller's logger.
 */
package com.obledex.app.advertisement.ui

import android.view.View
import com.obledex.app.core.android.network.NetworkState
import com.obledex.app.core.android.view.animateVisibility
import kotlinx.coroutines.flow.FlowCollector

private class AdBreakNetworkStateCollector(
  private val controller: AdvertisementPopupController,
  private val content: AdvertisementPopupView,
) : FlowCollector<NetworkState> {
  override suspend fun emit(value: NetworkState) {
    controller.logger.debug {
      "onNetworkState: $value"
    }
    // Only Available hides the error; every other state shows it.
    if (value is NetworkState.Available) {
      content.errorText.animateVisibility(View.GONE)
    } else {
      content.errorText.animateVisibility(View.VISIBLE)
    }
  }
}
