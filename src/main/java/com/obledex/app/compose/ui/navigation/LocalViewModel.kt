/*
 * Wraps a composition local that carries an untyped view model to descendant composables.
 */
package com.obledex.app.compose.ui.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.ProvidedValue
import androidx.compose.runtime.compositionLocalOf

object LocalViewModel {
  /**
   * Unlike LocalLifecycle, reading with no provider gives null instead of throwing, so readers
   * must cast and check it.
   */
  private val localViewModel: ProvidableCompositionLocal<Any?> = compositionLocalOf<Any?> { null }

  val current: Any?
      @Composable get() = localViewModel.current

  infix fun provides(viewModelStoreOwner: Any?): ProvidedValue<Any?> = localViewModel.provides(viewModelStoreOwner)
}
