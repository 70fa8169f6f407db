/*
 * Builds a Compose-based ViewController bound to the given context and lifecycle owner, for the
 * second billing screen.
 */
package com.obledex.app.billing

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import com.obledex.app.compose.ui.composeViewController
import com.obledex.app.core.android.mvvm.ViewController

object BillingSecondViewControllerFactory : (Context, LifecycleOwner) -> ViewController {

    override fun invoke(context: Context, lifecycleOwner: LifecycleOwner): ViewController {
        // An empty content block is passed, so this factory supplies no composable of its own.
        return composeViewController(
            context = context,
            lifecycleOwner = lifecycleOwner,
            content = {}
        )
    }
}
