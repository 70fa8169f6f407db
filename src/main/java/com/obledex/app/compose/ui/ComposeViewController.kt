/*
 * Wraps a composable content lambda so that it can act as a ViewController.
 */
package com.obledex.app.compose.ui

import androidx.compose.runtime.Composable
import com.obledex.app.core.android.mvvm.ViewController

class ComposeViewController(
    val content: @Composable () -> Unit
) : ViewController
