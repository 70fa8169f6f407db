/*
 * Wraps a composition local that hands an EloLifecycle down the composition tree, exposing reads
 * and provides pairs only.
 */
package com.obledex.app.compose.ui.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.ProvidedValue
import androidx.compose.runtime.compositionLocalOf

import com.obledex.app.core.android.lifecycle.EloLifecycle

object LocalLifecycle {
  /**
   * The default factory throws IllegalStateException, so any read needs a provides higher up, as
   * NavigationHostContent sets.
   */
  private val localLifecycle: ProvidableCompositionLocal<EloLifecycle> = compositionLocalOf {
    error("no EloLifecycle provided")
  }

  val current: EloLifecycle
      @Composable get() = localLifecycle.current

  infix fun provides(lifecyle: EloLifecycle): ProvidedValue<EloLifecycle> = localLifecycle.provides(lifecyle)
}
