/*
 * Returns a Compose view controller for the supplied context and lifecycle owner, whose content is
 * the settings navigation graph beginning at SettingsStart.
 */
package com.obledex.app.feature.settings

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.navigation.compose.rememberNavController
import com.obledex.app.compose.ui.composeViewController
import com.obledex.app.core.android.mvvm.ViewController
import com.obledex.app.core.components.screen.ScreenName

/**
 * Implementing the function type lets this object be passed directly as a (Context,
 * LifecycleOwner) -> ViewController factory.
 */
internal object SettingsViewControllerFactory8 : (Context, LifecycleOwner) -> ViewController {
    override fun invoke(
        context: Context,
        lifecycleOwner: LifecycleOwner
    ): ViewController = composeViewController(context, lifecycleOwner) {
        NavigationHostController(
            navController = rememberNavController(),
            init = { settings(startDestination = ScreenName.SettingsStart) },
        )().Content()
    }
}
