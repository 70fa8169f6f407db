/*
 * Builds a ViewController from composable content by wrapping that content in a
 * ComposeViewController.
 */
@file:JvmName("ComposeViewControllerKt")

package com.obledex.app.compose.ui

import android.content.Context
import android.view.ViewGroup
import androidx.compose.runtime.Composable
import androidx.lifecycle.LifecycleOwner
import com.obledex.app.core.android.mvvm.ViewController

/**
 * Content is the last parameter, so callers can pass it as a trailing lambda.
 */
fun composeViewController(
    context: Context,
    lifecycleOwner: LifecycleOwner,
    layoutParams: ViewGroup.LayoutParams? = null,
    content: @Composable () -> Unit
): ViewController {
    return ComposeViewController(content)
}
