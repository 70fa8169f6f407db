/*
 * Coroutine exception handler that logs any uncaught coroutine failure through the controller's
 * logger and does nothing else.
 */
package com.obledex.app.advertisement.ui

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class AdvertisementPopupControllerExceptionHandler(
  exHandler: CoroutineExceptionHandler.Key,
  private val controller: AdvertisementPopupController,
) : AbstractCoroutineContextElement(exHandler),
  CoroutineExceptionHandler {

  override fun handleException(context: CoroutineContext, exception: Throwable) {
    controller.logger.error(exception) {
      "coroutine failed"
    }
  }
}
