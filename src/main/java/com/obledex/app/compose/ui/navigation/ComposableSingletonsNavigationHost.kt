/*
 * Holds one shared composable lambda that draws a back stack entry by passing its view model and a
 * view controller to NavigationHostContent.
 */
package com.obledex.app.compose.ui.navigation

import androidx.compose.runtime.Composable

import com.obledex.app.core.android.mvvm.ViewController
import com.obledex.app.core.components.navigator.NavigationBackStackEntry

internal object ComposableSingletonsNavigationHost {
  /**
   * No lifecycle is passed, so the entry's view model decides it through the fallback chain.
   */
  val navigationHostContent: @Composable (NavigationBackStackEntry, ViewController) -> Unit =
      { backStackEntry, viewController ->
    NavigationHostContent(backStackEntry.viewModel, viewController)
  }
}
