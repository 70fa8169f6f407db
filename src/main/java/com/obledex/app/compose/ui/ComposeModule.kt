/*
 * Registers the compose UI layer with the app's Koin dependency injection. The module supplies a
 * group icon loader and the dialog manager. A factory map builds view controllers for the action
 * sheet and dialog screens, and each entry wraps its screen content in a ComposeViewController
 * through composeViewController.
 */
package com.obledex.app.compose.ui

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import com.obledex.app.compose.ui.dialog.ComposeDialogManager
import com.obledex.app.compose.ui.dialog.DialogContent
import com.obledex.app.core.EloUiModule
import com.obledex.app.core.android.mvvm.ViewController
import com.obledex.app.core.application.EloApplication
import com.obledex.app.core.application.EloBuildConfig
import com.obledex.app.core.components.dialog.DialogManager
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.screen.ScreenName
import org.koin.dsl.module

internal object ComposeModule : EloUiModule {
    override fun create(buildConfig: EloBuildConfig) = module {
        single { GroupIconLoader(get<EloApplication>()) }
        // Binds the DialogManager interface to ComposeDialogManager, so anything resolving
        // DialogManager gets this one shared instance.
        single<DialogManager> { ComposeDialogManager(get<EloNavigation>(), get<Context>()) }
    }

    /**
     * Looked up by screen name; screens missing from the map get no controller here.
     */
    override val viewControllerFactory:
        Map<ScreenName, (Context, LifecycleOwner) -> ViewController>
            = mapOf(
                ScreenName.ActionSheet to { context, lifecycleOwner ->
                    composeViewController(context, lifecycleOwner) { ActionSheetContent() }
                },
                ScreenName.Dialog to { context, lifecycleOwner ->
                    composeViewController(context, lifecycleOwner) { DialogContent() }
                }
            )
}
