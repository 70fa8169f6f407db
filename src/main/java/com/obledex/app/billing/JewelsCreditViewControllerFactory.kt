/*
 * Builds a ViewController for JewelsCredit() by passing both arguments and the lambda5 content
 * block to composeViewController.
 */
package com.obledex.app.billing

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import com.obledex.app.compose.ui.composeViewController
import com.obledex.app.core.android.mvvm.ViewController

/**
 * Stateless singleton matching the (Context, LifecycleOwner) -> ViewController function type, so
 * it can be stored or passed as a plain function.
 */
internal object JewelsCreditViewControllerFactory : (Context, LifecycleOwner) -> ViewController {
    override fun invoke(context: Context, lifecycleOwner: LifecycleOwner): ViewController =
        composeViewController(context, lifecycleOwner, content = lambda5)
}
