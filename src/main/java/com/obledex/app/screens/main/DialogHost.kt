/*
 * Displays the destinations of the dialog navigation host. Each back stack entry is drawn over a
 * darkened full-screen backdrop, and a back press or a tap on the backdrop pops that destination
 * unless its dialog options say it cannot be cancelled. Entries marked custom draw their content
 * directly. All others get a centered surface with size bounds that slides up when the keyboard
 * would cover its lower half. The surface's measured height is written to state, and that state
 * drives the offset calculation on the next recomposition.
 */
package com.obledex.app.screens.main

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateIntAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.consumeWindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.unit.dp
import com.obledex.app.compose.ui.EloSurface
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.WithBackPressHandler
import com.obledex.app.compose.ui.clickableNoIndication
import com.obledex.app.compose.ui.darkenBackground
import com.obledex.app.compose.ui.dialog.EloDialogDefaults
import com.obledex.app.compose.ui.imePaddingPx
import com.obledex.app.compose.ui.navigation.NavigationHost
import com.obledex.app.compose.ui.navigation.NavigationHostContent
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationHost
import com.obledex.app.core.components.navigator.NavigationOptions
import kotlin.math.roundToInt
import org.koin.compose.koinInject

/**
 * The modifier applies to the navigation host as a whole, not to each backdrop or surface.
 */
@Composable
fun DialogHost(modifier: Modifier = Modifier) {
    EloTheme {
        val navigation: EloNavigation = koinInject()
        NavigationHost(
            host = NavigationHost.Dialog,
            modifier = modifier
        ) { backStackEntry, viewController ->
            val dialogOptions = backStackEntry.destination.options as? NavigationOptions.Dialog

            // A destination without Dialog options counts as cancelable. The back handler and the
            // backdrop tap run the same check, so keep the two in step.
            WithBackPressHandler(
                onBackPressed = {
                    if (dialogOptions == null || dialogOptions.isCancelable) {
                        navigation.goBack(backStackEntry.destination)
                    }
                },
                tag = "DialogHost",
            ) {
                // BoxWithConstraints supplies the constraints.maxHeight that the keyboard offset
                // below uses. The full-size backdrop catches taps that land outside the dialog.
                BoxWithConstraints(
                    modifier = Modifier
                        .fillMaxSize()
                        .darkenBackground()
                        .clickableNoIndication {
                            if (dialogOptions == null || dialogOptions.isCancelable) {
                                navigation.goBack(backStackEntry.destination)
                            }
                        },
                    contentAlignment = Alignment.Center
                ) {
                    // Custom dialogs get no surface, size limits or keyboard shift. Their content
                    // sits centered in the backdrop and handles its own layout.
                    if (dialogOptions?.isCustom == true) {
                        NavigationHostContent(backStackEntry.viewModel, viewController)
                    } else {
                        // Starts at 0 until the first onSizeChanged call, so the first frame
                        // computes the offset as if the dialog had no height.
                        var dialogHeight by remember {
                            mutableIntStateOf(0)
                        }
                        // Example: with maxHeight 2000 px, an 800 px keyboard inset and a 600 px
                        // dialog, the dialog bottom sits at 1300 and the keyboard top at 1200,
                        // giving 300 - (1000 - 800) = 100 px of lift. With no keyboard the result
                        // is negative and is clamped to 0.
                        val imePaddingPx = imePaddingPx()
                        // Shift the dialog up by the part of it that the keyboard would cover
                        val targetKeyboardHeight = ((dialogHeight * 0.5f -
                            (constraints.maxHeight * 0.5f - imePaddingPx)).roundToInt())
                            .coerceAtLeast(0)
                        // A 100 ms linear tween moves the dialog along with the keyboard instead
                        // of jumping.
                        val keyboardHeight by animateIntAsState(
                            targetValue = targetKeyboardHeight,
                            animationSpec = tween(
                                durationMillis = 100,
                                easing = LinearEasing
                            ),
                            label = "keyboardHeight"
                        )

                        // The lift uses a graphicsLayer translation, so moving the dialog neither
                        // re-lays it out nor changes the height that onSizeChanged reports.
                        // Consuming the ime inset stops inner content from padding for the
                        // keyboard a second time. The empty click handler keeps taps on the dialog
                        // from reaching the backdrop and dismissing it.
                        EloSurface(
                            modifier = Modifier
                                .statusBarsPadding()
                                .graphicsLayer(translationY = -keyboardHeight.toFloat())
                                .padding(EloDialogDefaults.margins)
                                .sizeIn(minWidth = 280.dp, maxWidth = 560.dp, maxHeight = 560.dp)
                                .consumeWindowInsets(WindowInsets.ime)
                                .onSizeChanged { dialogHeight = it.height }
                                .clickableNoIndication { },
                            shape = EloDialogDefaults.shape,
                            elevation = 10.dp,
                        ) {
                            // This is the same content call as the custom branch; only the
                            // surrounding wrapper differs.
                            NavigationHostContent(backStackEntry.viewModel, viewController)
                        }
                    }
                }
            }
        }
    }
}
