/*
 * Shaking the device while the app is resumed opens the bug report screen with a screenshot. The
 * detector runs only while both the app is resumed and the shake gesture setting is on. A shake
 * sets a shared in-progress flag and launches a coroutine that takes the screenshot, navigates,
 * and clears the flag once the screen answers. Detection runs only after invoke is called.
 */
package com.obledex.app.feature.bugreport.domain.usecases

import android.content.Context
import android.hardware.SensorManager
import com.obledex.app.core.Settings
import com.obledex.app.core.android.lifecycle.ApplicationLifecycle
import com.obledex.app.core.android.lifecycle.EloLifecycle
import com.obledex.app.core.application.ApplicationScope
import com.obledex.app.core.components.navigator.BugreportArgs
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationResult
import com.obledex.app.core.components.navigator.navigationResult
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.domain.usecases.TakeScreenshotUseCase
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.feature.bugreport.detector.ShakeDetector
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.onStart

class ShakeInvocationUseCase(
  private val context: Context,
  private val navigator: EloNavigation,
  private val applicationScope: ApplicationScope,
  private val applicationLifecycle: ApplicationLifecycle,
  private val settings: Settings,
  private val takeScreenshot: TakeScreenshotUseCase
) {
  private val logger = EloLogger()
  /**
   * Set by the first accepted shake and cleared only after the bug report screen answers, so
   * further shakes during one report are ignored.
   */
  private var invocationInProgress = false
  private val shakeDetector = ShakeDetector(object : ShakeDetector.Listener {
    override fun hearShake() {
      // Shakes are dropped unless the app is resumed, even if the detector has not been stopped
      // yet.
      if (!invocationInProgress && applicationLifecycle.currentState == EloLifecycle.State.Resumed) {
        invocationInProgress = true
        applicationScope.launch {
          onShakeInvocation()
        }
      }
    }
  })

  operator fun invoke() {
    // Without a sensor service nothing is subscribed, so shakes are never detected.
    val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as? SensorManager ?: return
    val shakeGestureEnabledFlow = settings.events
      .filterIsInstance<Settings.Event.SettingChanged>()
      .filter { it.name == "shake_gesture_enabled" }
      .map { settings.shakeGestureEnabled }
      .onStart {
        // Gives combine an initial setting value; without it nothing would start until the setting
        // first changed.
        emit(settings.shakeGestureEnabled)
      }

    applicationLifecycle
      .map { it == EloLifecycle.State.Resumed }
      .distinctUntilChanged()
      .combine(shakeGestureEnabledFlow) { lifecycleResumed, shakeGestureEnabled ->
        lifecycleResumed && shakeGestureEnabled
      }
      .onEach { shouldStart: Boolean ->
        if (shouldStart) {
          // start listening
          shakeDetector.start(sensorManager)
        } else {
          // stop listening
          shakeDetector.stop()
        }
      }
      .launchIn(applicationScope)
  }

  private suspend fun onShakeInvocation() {
    logger.debug { "onShakeInvocation" }
    // A failed screenshot leaves the uri null, and the bug report screen still opens.
    val screenshotUri = runCatching {
      val uri = withContext(Dispatchers.Main) {
        takeScreenshot.invoke()
      }
      logger.debug { "onShakeInvocation: screenshot stored at $uri" }
      uri
    }
      .onFailure { logger.warn(it) { "unable to create screenshot" } }
      .getOrNull()

    val navigationResult = navigationResult()
    navigator.navigate(ScreenName.Bugreport, BugreportArgs(screenshotUri), navigationResult)
    // wait until the bugreport screen delivers a result
    navigationResult.firstOrNull { it !is NavigationResult.Initial }
    invocationInProgress = false
  }
}
