/*
 * Resolves a ViewController for a screen by merging several screen-to-factory maps into one
 * lookup. It then invokes the matching factory with the caller's context and lifecycle owner.
 */
package com.obledex.app.viewmapping

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import com.obledex.app.core.android.mvvm.ViewController
import com.obledex.app.core.android.mvvm.ViewControllerFactory
import com.obledex.app.core.components.screen.ScreenName

class DefaultViewControllerMapping(
    viewModelMappings: List<
        Map<ScreenName, (Context, LifecycleOwner) -> ViewController>,
        >,
) : ViewControllerFactory {
    private val mappings: Map<ScreenName, (Context, LifecycleOwner) -> ViewController> =
        buildMap {
            // When a screen name appears in more than one map, the later map overwrites the
            // earlier one, so list order decides which factory wins.
            viewModelMappings.forEach { putAll(it) }
        }

    /**
     * Throws IllegalArgumentException when no factory is registered; otherwise the factory runs
     * again on every call.
     */
    override fun create(
        screenName: ScreenName,
        context: Context,
        lifecycleOwner: LifecycleOwner,
    ): ViewController =
        requireNotNull(mappings[screenName]?.invoke(context, lifecycleOwner)) {
            "no view controller found for screen $screenName"
        }
}
