/*
 * Composables for hosting a navigation destination. One runs an effect keyed on a value that drops
 * focus and hides the soft keyboard. The other provides the view model and a lifecycle as
 * composition locals, then draws the controller's content inside EloTheme when it is
 * Compose-based.
 */
package com.obledex.app.compose.ui.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController

import com.obledex.app.compose.ui.ComposeViewController
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.runtime.RunEffect
import com.obledex.app.core.android.lifecycle.EloLifecycle
import com.obledex.app.core.android.mvvm.ViewController
import com.obledex.app.core.components.navigator.NavigationViewModel

@Composable
fun HideSoftwareKeyboardEffect(key: Any) {
    val focusManager = LocalFocusManager.current
    val softwareKeyboardController = LocalSoftwareKeyboardController.current
    
    // remember keeps one lambda while the focus manager and keyboard controller stay the same;
    // clearFocus(true) forces focus off, and the controller may be null.
    RunEffect(key, remember(focusManager, softwareKeyboardController) {
        {
            focusManager.clearFocus(true)
            softwareKeyboardController?.hide()
        }
    })
}

@Composable
fun NavigationHostContent(viewModel: Any?, controller: ViewController, lifecycle: EloLifecycle? = null) {
    // Falls back to the view model's lifecycle, then to one that is always resumed
    val _lifecycle = lifecycle
        ?: (viewModel as? NavigationViewModel)?.lifecycle
        ?: AlwaysResumedLifecycle
    CompositionLocalProvider(
        LocalViewModel provides viewModel,
        LocalLifecycle provides _lifecycle
    ) {
        // Other controller types draw nothing here, although both locals are still provided.
        val view = controller as? ComposeViewController
        if(view != null) {
            EloTheme {
                view.content()
            }
        }
    }
}
