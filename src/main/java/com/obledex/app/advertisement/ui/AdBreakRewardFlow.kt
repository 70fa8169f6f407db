/*
 * Shows a rewarded video through the AdvertisementManager obtained from the controller's Koin
 * scope. When the result counts as a success, it dismisses the popup and reports the reward on the
 * main thread. The watch button's spinner is stopped from the manager's callback and again after
 * the outcome.
 */
package com.obledex.app.advertisement.ui

import com.obledex.app.advertisement.api.AdvertisementManager
import com.obledex.app.core.android.network.NetworkObserver
import com.obledex.app.core.android.network.NetworkState
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withContext
import org.koin.core.component.get

private class AdBreakRewardFlow(
  private val controller: AdvertisementPopupController,
  private val networkObserver: NetworkObserver,
  private val content: AdvertisementPopupView,
) {
  suspend fun run() {
    val success = try {
      val manager = controller.get<AdvertisementManager>()
      manager.showRewardedVideo(0) {
        withContext(Dispatchers.Main) {
          content.watchVideoButton.setSpinning(false)
        }
      }
    } catch (e: Throwable) {
      // TimeoutCancellationException is itself a CancellationException, so it is checked by name
      // to be logged and counted.
      val isTimeout = e is TimeoutCancellationException
      val isAvailable = networkObserver.value is NetworkState.Available
      if (isTimeout || e !is CancellationException) {
        controller.logger.warn(e) {
          "got error from ad manager"
        }
      }
      // A failure still yields true when the network is Available and the error is a timeout or
      // not a cancellation; a plain cancellation yields false.
      isAvailable && (isTimeout || e !is CancellationException)
    }
    withContext(Dispatchers.Main) {
      if (success) {
        controller.dialogContainer.dismiss(content)
        controller.advertisement.onRewardedVideoWatched()
      }
      content.watchVideoButton.setSpinning(false)
    }
  }
}
