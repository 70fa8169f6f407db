/*
 * Builds a ViewController for a given ScreenName, using the supplied Context and LifecycleOwner.
 */
package com.obledex.app.core.android.mvvm

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import com.obledex.app.core.components.screen.ScreenName

interface ViewControllerFactory {

    fun create(screenName: ScreenName, context: Context, lifecycleOwner: LifecycleOwner): ViewController
}
