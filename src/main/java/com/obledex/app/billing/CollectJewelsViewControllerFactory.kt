/*
 * Builds a ViewController for the CollectJewels() screen by passing both arguments and the lambda4
 * content block to composeViewController.
 */
package com.obledex.app.billing

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import com.obledex.app.compose.ui.composeViewController
import com.obledex.app.core.android.mvvm.ViewController

/**
 * Stateless singleton that can be passed wherever a (Context, LifecycleOwner) -> ViewController
 * function is expected.
 */
internal object CollectJewelsViewControllerFactory : (Context, LifecycleOwner) -> ViewController {
    override fun invoke(context: Context, lifecycleOwner: LifecycleOwner): ViewController =
        composeViewController(context, lifecycleOwner, content = lambda4)
}
