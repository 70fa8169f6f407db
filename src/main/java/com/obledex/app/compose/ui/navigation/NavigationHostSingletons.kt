/*
 * Holds one shared composable lambda that shows a back stack entry's view model through
 * NavigationHostContent with the given view controller.
 */
package com.obledex.app.compose.ui.navigation

import androidx.compose.runtime.Composable
import com.obledex.app.core.android.mvvm.ViewController
import com.obledex.app.core.components.navigator.NavigationBackStackEntry

object NavigationHostSingletons {
    /**
     * Built once when the object initializes, so every caller reuses this same lambda instance.
     */
    internal val lambda1: @Composable (NavigationBackStackEntry, ViewController) -> Unit = { backStackEntry, viewController ->
        NavigationHostContent(backStackEntry.viewModel, viewController)
    }
}
