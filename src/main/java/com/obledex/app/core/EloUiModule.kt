/*
 * Module contract that adds a factory for each screen name, building its view controller from a
 * Context and LifecycleOwner.
 */
package com.obledex.app.core

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import com.obledex.app.core.android.mvvm.ViewController
import com.obledex.app.core.application.EloModule
import com.obledex.app.core.components.screen.ScreenName

interface EloUiModule : EloModule {

    val viewControllerFactory: Map<ScreenName, (Context, LifecycleOwner) -> ViewController>

}
