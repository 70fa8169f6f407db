/*
 * Shows each destination of the dialog navigation host over a dimmed full-screen scrim, using the
 * EloNavigation instance from the current Koin scope. DialogHost narrows each back-stack entry's
 * options to NavigationOptions.Dialog and wraps DialogContent in a back-press handler. Both a back
 * press and a tap on the scrim go back from the entry's destination, unless the dialog is marked
 * non-cancelable. Non-custom dialogs get a sized surface that is lifted while the keyboard would
 * cover it.
 */
package com.obledex.app.ui.main

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateIntAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.consumeWindowInsets
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.unit.dp
import com.obledex.app.compose.ui.WithBackPressHandler
import com.obledex.app.compose.ui.clickableNoIndication
import com.obledex.app.compose.ui.darkenBackground
import com.obledex.app.compose.ui.EloSurface
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.imePaddingPx
import com.obledex.app.compose.ui.dialog.EloDialogDefaults
import com.obledex.app.compose.ui.navigation.NavigationHostContent
import com.obledex.app.compose.ui.navigation.NavigationHost
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationBackStackEntry
import com.obledex.app.core.components.navigator.NavigationHost
import com.obledex.app.core.components.navigator.NavigationOptions
import org.koin.compose.currentKoinScope
import kotlin.math.roundToInt

@Composable
fun DialogHost(
    modifier: Modifier = Modifier,
) {
    EloTheme {
        val scope = currentKoinScope()
        // Keyed on the scope, so the navigation object is fetched again only when the Koin scope
        // changes.
        val navigation: EloNavigation = remember(scope) { scope.get() }
        NavigationHost(
            host = NavigationHost.Dialog,
            modifier = modifier,
        ) { backStackEntry, viewController ->
            val options = backStackEntry.destination.options
            // Any other option type becomes null, and the dismiss checks treat null as cancelable.
            val dialogOptions = options as? NavigationOptions.Dialog
            val onGoBack = remember(
                dialogOptions,
                navigation,
                backStackEntry,
            ) {
                {
                    // A non-cancelable dialog ignores the system back press and stays on the
                    // stack.
                    if (dialogOptions == null || dialogOptions.isCancelable) {
                        navigation.goBack(backStackEntry.destination)
                    }
                }
            }
            WithBackPressHandler(
                onBackPressed = onGoBack,
                tag = "DialogHost",
            ) {
                DialogContent(
                    navigation = navigation,
                    backStackEntry = backStackEntry,
                    options = dialogOptions,
                ) {
                    NavigationHostContent(
                        viewModel = backStackEntry.viewModel,
                        controller = viewController,
                    )
                }
            }
        }
    }
}

@Composable
private fun DialogContent(
    navigation: EloNavigation,
    backStackEntry: NavigationBackStackEntry,
    options: NavigationOptions.Dialog?,
    content: @Composable () -> Unit,
) {
    // This is the same guard as the back handler in DialogHost, used here for taps on the dimmed
    // background outside the surface.
    val onDismiss = remember(
        options,
        navigation,
        backStackEntry,
    ) {
        {
            if (options == null || options.isCancelable) {
                navigation.goBack(backStackEntry.destination)
            }
        }
    }
    BoxWithConstraints(
        modifier = Modifier
            .fillMaxSize()
            .darkenBackground()
            .clickableNoIndication(onClick = onDismiss),
        contentAlignment = Alignment.Center,
    ) {
        // Custom dialogs get no surface, size limits or keyboard lift, and they lay out their own
        // content over the scrim.
        if (options?.isCustom == true) {
            content()
        } else {
            // Holds the surface's last measured height. It stays 0 until the first onSizeChanged,
            // so the first lift is computed from a zero height.
            val surfaceHeightPx = remember { mutableIntStateOf(0) }
            val imePaddingPx = imePaddingPx()
            // The lift keeps the centered surface's bottom edge above the keyboard: half the
            // surface height minus the gap from the screen middle to the keyboard top. For
            // example, with a surface of 400, maxHeight 2000 and an inset of 900, the lift is 200
            // − (1000 − 900) = 100. With an inset of 0 the result is −800, which is clamped to 0.
            val targetKeyboardHeight = (
                surfaceHeightPx.intValue * 0.5f
                    - (constraints.maxHeight * 0.5f - imePaddingPx)
            ).roundToInt().coerceAtLeast(0)
            // Animate value
            val animatedKeyboardHeight by animateIntAsState(
                targetValue = targetKeyboardHeight,
                animationSpec = tween(
                    durationMillis = 100,
                    easing = LinearEasing,
                ),
                label = "keyboardHeight",
            )
            // The translation comes before padding and sizing, so the whole padded surface moves
            // up. It changes only where the surface is drawn, not the size that onSizeChanged
            // reads.
            val modifier = Modifier
                .statusBarsPadding()
                .graphicsLayer(
                    translationY = -animatedKeyboardHeight.toFloat(),
                )
                .padding(EloDialogDefaults.margins)
                .sizeIn(
                    minWidth = 280.dp,
                    maxWidth = 560.dp,
                    maxHeight = 560.dp,
                )
                .consumeWindowInsets(WindowInsets.ime)
                .onSizeChanged {
                    // Writing the state triggers recomposition, which recalculates
                    // targetKeyboardHeight from the new height.
                    surfaceHeightPx.intValue = it.height
                }
            val clickLabel = remember { {} }
            // Consume click to prevent parent from receiving it
            EloSurface(
                modifier = modifier.clickableNoIndication(onClick = clickLabel),
                shape = EloDialogDefaults.shape,
                elevation = 10.dp,
            ) {
                content()
            }
        }
    }
}
