/*
 * Composable helpers that tie a screen's lifecycle, view model and Android view to composition,
 * each taking the result of the one before it. Each object is created inside remember, so it
 * survives recomposition and is rebuilt only when its key changes. Factories are fetched from Koin
 * with get, and teardown runs through DisposableEffect on the same keys.
 */
package com.obledex.app.compose.ui.viewmodel

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.lifecycle.LifecycleOwner
import com.obledex.app.core.android.lifecycle.ScreenLifecycle
import com.obledex.app.core.android.mvvm.ViewControllerFactory
import com.obledex.app.core.components.navigator.NavigationDestination
import com.obledex.app.core.components.screen.ScreenViewModel
import com.obledex.app.core.components.screen.ScreenViewModelFactory
import org.koin.androidx.compose.get

@Composable
fun rememberScreenLifecycle(key: Any?): ScreenLifecycle {
    val lifecycle = remember(key) {
        ScreenLifecycle("abc")
    }

    // Shares the key of the remember above, so a key change or leaving composition disposes the
    // old lifecycle.
    DisposableEffect(key) {
        onDispose { lifecycle.dispose() }
    }

    return lifecycle
}

@Composable
fun rememberViewModel(
    destination: NavigationDestination,
    lifecycle: ScreenLifecycle
): ScreenViewModel {
    val viewModelFactory = get<ScreenViewModelFactory>()
    // Keyed on destination only, so a new lifecycle with the same destination keeps the existing
    // view model.
    val viewModel = remember(destination) {
        viewModelFactory.create(destination, lifecycle, null)
    }

    return viewModel
}

@Composable
fun rememberScreen(
    viewModel: ScreenViewModel,
    context: Context,
    lifecycleOwner: LifecycleOwner
): View {
    val controllerFactory = get<ViewControllerFactory>()
    val screenController = remember(viewModel) {
        controllerFactory.create(viewModel, context, lifecycleOwner)
    }
    screenController.rootView.layoutParams = ViewGroup.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
    )
    screenController.viewModel = viewModel

    DisposableEffect(viewModel) {
        onDispose {
            // The view model is detached before the controller is destroyed; this runs when
            // viewModel changes or the composable leaves.
            screenController.viewModel = null
            screenController.onDestroyed()
        }
    }

    return screenController.rootView
}
