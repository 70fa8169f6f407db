/*
 * Holds a shared composable that shows a back stack entry's content in a full-size box, with extra
 * bottom space on the desktop screen for the navigation bar.
 */
package com.obledex.app.ui.main

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.navigation.NavigationHostContent
import com.obledex.app.core.android.mvvm.ViewController
import com.obledex.app.core.components.navigator.NavigationBackStackEntry
import com.obledex.app.core.components.screen.ScreenName

internal object ComposableSingletonsMainLayout {
  /**
   * Desktop entries get bottom padding of the navigation bar height plus 20 dp; every other screen
   * gets 0 dp.
   */
  @JvmField
  val lambda: @Composable (NavigationBackStackEntry,ViewController) -> Unit =
      {
          backStackEntry, viewController ->
          Box(
              modifier = Modifier
                      .fillMaxSize()
                      .padding(
                          bottom = if (backStackEntry.name == ScreenName.Desktop) MainLayoutDefaults.navigationBarHeight + 20.dp else 0.dp,
                      ),
          ) {
              // The entry's own view model drives the content, while the controller comes from the
              // caller.
              NavigationHostContent(
                  viewModel = backStackEntry.viewModel,
                  controller = viewController,
              )
          }
      }
}
