/*
 * Shows dialogs through the app's navigation system rather than drawing them in place. EloDialog
 * packs the caller's content, properties and dismiss callback into DialogArgs on a dialog
 * destination, navigates there on entering composition and pops it on leaving. DialogContent,
 * composed for that destination, reads the args back, draws the content and calls onDismissed when
 * it leaves composition.
 */
package com.obledex.app.compose.ui.dialog

import androidx.compose.material.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.window.DialogProperties

import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.navigation.LocalViewModel
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationDestination
import com.obledex.app.core.components.navigator.NavigationHost
import com.obledex.app.core.components.navigator.NavigationOptions
import com.obledex.app.core.components.navigator.NavigationViewModel
import com.obledex.app.core.components.screen.ScreenName

import org.koin.compose.koinInject
import org.koin.core.context.GlobalContext

@Composable
fun EloDialog(
    onDismissRequest: () -> Unit,
    properties: DialogProperties = DialogProperties(),
    isCustom: Boolean = false,
    content: @Composable () -> Unit
) {
    val navigation: EloNavigation = koinInject()
    // Built only on the first composition, so the destination keeps that composition's content,
    // properties and callback; the tag is formatted as method(file:line) from stack frame 1, or
    // null when that frame is missing.
    val destination = remember {
        // Caller location, taken from the stack trace
        val target = Throwable().stackTrace.getOrNull(1)?.let { target ->
            "${target.methodName}(${target.fileName}:${target.lineNumber})"
        }

        NavigationDestination(
            host = NavigationHost.Dialog,
            screenName = ScreenName.Dialog,
            args = DialogArgs(
                content = content,
                properties = properties,
                isCustom = isCustom,
                tag = target,
                onDismissed = onDismissRequest
            ),
            options = NavigationOptions.Dialog(
                isCancelable = properties.dismissOnClickOutside,
                isCustom = isCustom,
            )
        )
    }

    // Keyed on Unit, so navigation runs once per entry into composition, and removing EloDialog
    // pops the same destination.
    DisposableEffect(Unit) {
        navigation.navigate(destination = destination)

        onDispose {
            navigation.navigatorController.pop(destination = destination)
        }
    }
}

@Composable
fun DialogContent() {
    val parameters = emptyArray<Any?>()
    val navigation: EloNavigation = GlobalContext.get().get()
    val localViewModel = LocalViewModel.current
    // Prefers the view model from LocalViewModel, falling back to the navigator's current screen;
    // requireNotNull throws if neither exists.
    val viewModel = remember(parameters) {
        val current = localViewModel
            ?: navigation.navigatorController.state.value.currentScreen?.viewModel
        requireNotNull(current) {
            "no view model associated with screen ${navigation.navigatorController.state.value.currentScreen?.name}"
        }
        if (current is NavigationViewModel) {
            current
        } else {
            (current as NavigationViewModel).getViewModel(NavigationViewModel::class, *parameters)
        }
    }

    val destinationArgs = viewModel.destination.args
    require(destinationArgs != null) { "no args provided" }
    // Expects the DialogArgs built by EloDialog; any other type fails require with
    // IllegalArgumentException.
    val args = destinationArgs as? DialogArgs
    require(args != null) { "unable to cast args to DialogArgs" }

    CompositionLocalProvider(
        LocalContentColor provides EloTheme.colors.contentColor,
    ) {
        args.content()
    }

    // When this content leaves composition, for example after EloDialog pops its destination, the
    // caller's dismiss callback runs.
    DisposableEffect(args) {
        onDispose {
            args.onDismissed()
        }
    }
}
