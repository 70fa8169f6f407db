/*
 * Shows the screen routed to an overlay navigation host inside a bottom sheet that can be swiped,
 * dismissed by tapping outside it, and shifted for the keyboard. For each host, OverlayHost starts
 * two coroutines: one lets the navigation layer fill currentScreen and drive sheetState, and the
 * other passes filtered sheet state snapshots back to overlaySheetChanged. The sheet's measured
 * height feeds the swipe anchors, the backdrop dim and the keyboard handling, so all three depend
 * on a first measure pass. OverlayContent turns each back stack entry into an Android view from a
 * ViewControllerFactory. rememberBottomSheetState keeps the sheet state across saved-state
 * restoration.
 */
package com.obledex.app.screens.main

import androidx.compose.animation.core.AnimationSpec
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateIntAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.consumeWindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.requiredHeightIn
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.BottomSheetScaffoldDefaults
import androidx.compose.material.BottomSheetValue
import androidx.compose.material.Surface
import androidx.compose.material.SwipeableDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.saveable.rememberSaveableStateHolder
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.LocalWindowSizeClass
import com.obledex.app.compose.ui.WindowWidthSizeClass
import com.obledex.app.compose.ui.animation.Slide
import com.obledex.app.compose.ui.clickableNoIndication
import com.obledex.app.compose.ui.imePaddingPx
import com.obledex.app.compose.ui.navigation.HideSoftwareKeyboardEffect
import com.obledex.app.compose.ui.navigation.LocalViewModel
import com.obledex.app.core.android.mvvm.ViewControllerFactory
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationHost
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Logger
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import org.koin.compose.koinInject

@Suppress("LongMethod")
@Composable
fun OverlayHost(
    modifier: Modifier = Modifier,
    host: NavigationHost = NavigationHost.Overlay,
    sheetShape: Shape = RoundedCornerShape(topStart = 20.dp, topEnd = 20.dp),
    sheetElevation: Dp = BottomSheetScaffoldDefaults.SheetElevation,
    sheetBackgroundColor: Color = EloTheme.colors.baseColor,
    sheetContentColor: Color = EloTheme.colors.contentColor,
) {
    val logger = remember { "OverlayHost".EloLogger() }
    val navigation = koinInject<EloNavigation>()
    // Starts collapsed and is shared by the navigation observer, the swipe modifier and the offset
    // used to place the sheet.
    val sheetState = rememberBottomSheetState(initialValue = BottomSheetValue.Collapsed)
    // Null means nothing is routed to this host, and then the host composes nothing at all.
    val currentScreen: MutableState<CurrentScreen?> = remember { mutableStateOf(null) }

    // Keyed on host, so switching hosts cancels both collectors and starts new ones for the new
    // host.
    LaunchedEffect(host) {
        launch { navigation.observeOverlayNavigation(host, logger, currentScreen, sheetState) }
        // snapshotFlow re-reads overlaySheetState whenever the Compose state it reads changes and
        // emits only values that differ from the last one; those passing overlaySheetFilter are
        // handed to overlaySheetChanged.
        snapshotFlow { overlaySheetState(sheetState) }
            .filter { overlaySheetFilter(it) }
            .onEach { overlaySheetChanged(logger, currentScreen, navigation, host, it) }
            .launchIn(this)
    }

    val screen = currentScreen.value
    if (screen != null) {
        val sheetPeekHeight = BottomSheetScaffoldDefaults.SheetPeekHeight
        val statusBarPadding = WindowInsets.statusBars.asPaddingValues()

        BoxWithConstraints(
            modifier.semantics(properties = overlayHostSemantics)
                .consumeWindowInsets(statusBarPadding),
        ) {
            // Height in pixels available to the host; when collapsed, the sheet's top edge sits at
            // this offset, just below the visible area.
            val fullHeight = constraints.maxHeight.toFloat()
            // -1 marks the sheet as not yet measured; onSizeChanged on the Surface replaces it
            // with the sheet's real height in pixels.
            var sheetExpandedHeight by remember { mutableStateOf(-1f) }
            // With fullHeight 2000 and a measured sheet of 800, Collapsed anchors at offset 2000
            // and Expanded at 1200.
            val swipeModifier =
                Modifier.nestedScroll(sheetState.nestedScrollConnection).swipeable(
                    state = sheetState,
                    anchors =
                        mapOf(
                            fullHeight to BottomSheetValue.Collapsed,
                            fullHeight - sheetExpandedHeight to BottomSheetValue.Expanded,
                        ),
                    orientation = Orientation.Vertical,
                    enabled = true,
                    resistance = null,
                )

            // With fullHeight 2000, a 1200 px sheet (under 1500) is lifted by the keyboard height;
            // a 1600 px sheet, or an unmeasured one, stays in place and gets imePadding on its
            // content instead.
            val imePaddingPx = imePaddingPx()
            // Short sheets are lifted above the keyboard instead of padding their content
            val followKeyboard = sheetExpandedHeight > 0f && sheetExpandedHeight < fullHeight * 0.75f
            // Animated linearly over 100 ms so the sheet rises and falls with the keyboard instead
            // of jumping; the value is subtracted from the sheet's translation.
            val bottomPadding by animateIntAsState(
                targetValue = if (followKeyboard) imePaddingPx else 0,
                animationSpec = tween(durationMillis = 100, easing = LinearEasing),
                label = "KeyboardHeight",
            )

            // Until the sheet is measured, its top is held at fullHeight, off the bottom edge, so
            // it never shows at an anchor computed from the -1 placeholder.
            val sheetOffset =
                if (sheetExpandedHeight < 0f) {
                    fullHeight
                } else {
                    sheetState.offset.value
                }

            val maxHeight = with(LocalDensity.current) { constraints.maxHeight.toDp() }
            // Matches the 20 dp corners of the default sheetShape and is used to extend the scrim
            // under them.
            val cornerRadiusPx = with(LocalDensity.current) { 20.dp.toPx() }
            val wsc = LocalWindowSizeClass.current

            // Wide windows get a narrower, centred sheet: 60% of the width on Expanded, 75% on
            // Medium, full width otherwise; it is recomputed only when the size class changes.
            val maxWidthPercentage = remember(wsc) {
                when (wsc.widthSizeClass) {
                    WindowWidthSizeClass.Expanded -> 0.6f
                    WindowWidthSizeClass.Medium -> 0.75f
                    else -> 1.0f
                }
            }

            // Keyed on host; overlayHostEffect must return the DisposableEffectResult whose
            // onDispose runs when the host changes or the overlay leaves composition.
            DisposableEffect(host) {
                overlayHostEffect(logger, host)
            }
            val viewControllerFactory = koinInject<ViewControllerFactory>()

            Box(
                modifier =
                    Modifier.fillMaxSize().clickableNoIndication {
                        // Taps anywhere outside the sheet reach this handler and dismiss the
                        // overlay for this host.
                        overlayDismiss(navigation, host)
                    }.drawBehind {
                        // Dims the content behind the sheet the further the sheet is opened
                        val openFraction =
                            if (sheetExpandedHeight > 0f) {
                                ((fullHeight - sheetOffset) / sheetExpandedHeight).coerceIn(0f, 1f)
                            } else {
                                // An unmeasured sheet leaves the backdrop undimmed; otherwise, for
                                // example, fullHeight 2000, height 800 and offset 1600 give
                                // 400/800 = 0.5, so the alpha is 0.25.
                                0f
                            }
                        // The two terms always add up to size.width, so the scrim spans the whole
                        // box, not just the sheet's column.
                        val scrimWidth = size.width * maxWidthPercentage + (size.width - size.width * maxWidthPercentage)
                        // The height runs to sheetOffset plus one corner radius so the dim also
                        // fills behind the rounded top corners, capped at the box height; offset
                        // 1200 with a 55 px radius draws 1255 px.
                        drawRect(
                            color = Color.Black.copy(alpha = 0.5f * openFraction),
                            size = Size(scrimWidth, (sheetOffset + cornerRadiusPx).coerceAtMost(size.height)),
                        )
                    },
            ) {
                // Aligned TopCenter and moved down by translationY, so sheetOffset is the sheet's
                // top edge in pixels, less the keyboard lift. The height is kept between the peek
                // height and the space below the status bar, and each measured size feeds back
                // into sheetExpandedHeight. The empty click handler keeps taps on the sheet from
                // reaching the dismiss handler behind it.
                Surface(
                    modifier =
                        Modifier.align(Alignment.TopCenter)
                            .graphicsLayer(translationY = sheetOffset - bottomPadding)
                            .then(swipeModifier)
                            .fillMaxWidth(maxWidthPercentage)
                            .requiredHeightIn(
                                min = sheetPeekHeight,
                                max = maxHeight - statusBarPadding.calculateTopPadding(),
                            ).onSizeChanged { sheetExpandedHeight = it.height.toFloat() }
                            .clickableNoIndication {},
                    shape = sheetShape,
                    color = sheetBackgroundColor,
                    contentColor = sheetContentColor,
                    elevation = sheetElevation,
                ) {
                    // The content pads itself for the keyboard only when the whole sheet is not
                    // already lifted, so the keyboard height is never applied twice.
                    OverlayContent(
                        screen = screen,
                        navigation = navigation,
                        viewControllerFactory = viewControllerFactory,
                        logger = logger,
                        modifier = if (followKeyboard) Modifier else Modifier.imePadding(),
                    )
                }
            }
        }
    }
}

/**
 * Slide animates between back stack entries in screen.direction, and each entry is shown as an
 * Android view built by its own view controller.
 */
@Composable
private fun OverlayContent(
    screen: CurrentScreen,
    navigation: EloNavigation,
    viewControllerFactory: ViewControllerFactory,
    logger: Logger,
    modifier: Modifier = Modifier,
) {
    // Created outside Slide, so one holder serves every entry; overlayContentRelease receives it
    // together with the entry whose view is released.
    val saveableStateHolder = rememberSaveableStateHolder()
    Slide(
        backStackEntry = screen.backStackEntry,
        modifier = modifier,
        direction = screen.direction,
    ) { backStackEntry ->
        val context = LocalContext.current
        val viewLifecycleOwner = LocalLifecycleOwner.current
        // Keyed on the entry, so a controller is created once per back stack entry from its name
        // and replaced only when the entry changes.
        val viewController =
            remember(backStackEntry) {
                viewControllerFactory.create(
                    name = backStackEntry.name,
                    context = context,
                    viewLifecycleOwner = viewLifecycleOwner,
                )
            }
        // Keyed on the controller; overlayContentEffect supplies the onDispose that runs when this
        // entry's controller leaves composition.
        DisposableEffect(viewController) {
            overlayContentEffect(logger, navigation, backStackEntry)
        }
        HideSoftwareKeyboardEffect(viewController)

        // Composables inside read the entry's own view model through LocalViewModel.
        CompositionLocalProvider(
            LocalViewModel provides backStackEntry.viewModel,
        ) {
            AndroidView(
                factory = overlayContentFactory(viewController),
                onRelease = overlayContentRelease(saveableStateHolder, backStackEntry),
            )
        }
    }
}

/**
 * Remembers a BottomSheetState that its Saver keeps across saved-state restoration. Only
 * animationSpec is a key: a new spec starts a fresh state at initialValue, while a changed
 * initialValue or confirmStateChange does not affect the remembered one. The default
 * confirmStateChange accepts every change.
 */
@Composable
fun rememberBottomSheetState(
    initialValue: BottomSheetValue,
    animationSpec: AnimationSpec<Float> = SwipeableDefaults.AnimationSpec,
    confirmStateChange: (BottomSheetValue) -> Boolean = { true },
): BottomSheetState {
    return rememberSaveable(
        animationSpec,
        saver = BottomSheetState.Saver(animationSpec, confirmStateChange),
    ) {
        BottomSheetState(
            initialValue = initialValue,
            animationSpec = animationSpec,
            confirmStateChange = confirmStateChange,
        )
    }
}
