/*
 * Shows the screens of one navigation host as a draggable bottom sheet over a dimmed backdrop that
 * dismisses the top screen when tapped. A launched effect keyed on the host keeps currentScreen
 * and the sheet state in step with navigation, and when the sheet settles collapsed it hands the
 * event to OverlayCollapseHandler. Once a screen is present, the sheet is measured, and its
 * measured height sets the swipe anchors, the scrim alpha and whether the sheet is lifted by the
 * keyboard height. OverlayContent then builds each back stack entry's controller and tells the
 * navigator controller when it attaches and detaches.
 */
package com.obledex.app.ui.main

import androidx.compose.animation.core.AnimationSpec
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateIntAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.consumeWindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredHeightIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.BottomSheetScaffoldDefaults
import androidx.compose.material.BottomSheetValue
import androidx.compose.material.Surface
import androidx.compose.material.SwipeableDefaults
import androidx.compose.material.swipeable
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.drawscope.clipRect
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.LocalWindowSizeClass
import com.obledex.app.compose.ui.TitleShape
import com.obledex.app.compose.ui.WindowWidthSizeClass
import com.obledex.app.compose.ui.animation.Slide
import com.obledex.app.compose.ui.clickableNoIndication
import com.obledex.app.compose.ui.darkenedBackgroundColor
import com.obledex.app.compose.ui.imePaddingPx
import com.obledex.app.compose.ui.navigation.HideSoftwareKeyboardEffect
import com.obledex.app.compose.ui.navigation.LocalViewModel
import com.obledex.app.compose.ui.navigation.NavigationHostContent
import com.obledex.app.core.android.lifecycle.EloLifecycle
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

@Composable
fun OverlayHost(
    modifier: Modifier = Modifier,
    host: NavigationHost = NavigationHost.Overlay,
    sheetShape: Shape = RoundedCornerShape(20.dp, 20.dp),
    sheetElevation: Dp = BottomSheetScaffoldDefaults.SheetElevation,
    sheetBackgroundColor: Color = EloTheme.colors.baseColor,
    sheetContentColor: Color = EloTheme.colors.contentColor,
) {
    val logger = remember { "OverlayHost".EloLogger() }
    val navigation = koinInject<EloNavigation>()
    val sheetState = rememberBottomSheetState(BottomSheetValue.Collapsed)

    val currentScreen = remember { mutableStateOf<CurrentScreen?>(null) }
    // Both jobs run in this effect's scope, so a new host cancels the old observer and collapse
    // listener together before starting fresh ones.
    LaunchedEffect(host) {
        launch {
            observeOverlayScreens(navigation, host, logger, currentScreen, sheetState)
        }

        // The filter lets only settling into Collapsed through, so dragging or expanding does not
        // trigger the collapse handler.
        snapshotFlow { sheetState.currentValue }
            .filter { it == BottomSheetValue.Collapsed }
            .onEach {
                OverlayCollapseHandler(logger, currentScreen, navigation, host).emit(it)
            }
            .launchIn(this)
    }

    // Nothing is composed until a screen arrives, so the sheet, the scrim and the host lifecycle
    // effect below only exist while there is overlay content.
    val content = currentScreen.value ?: return

    val sheetPeekHeight = BottomSheetScaffoldDefaults.SheetPeekHeight
    val statusBarPadding = WindowInsets.statusBars.asPaddingValues()

    BoxWithConstraints(
        modifier =
        modifier
            .semantics { contentDescription = "OverlayHost" }
            .consumeWindowInsets(statusBarPadding)
        ,
    ) {
        val fullHeight = constraints.maxHeight.toFloat()
        // -1 means the sheet has not been measured yet; onSizeChanged on the Surface replaces it
        // with the real pixel height.
        var sheetHeight by remember { mutableStateOf(-1F) }
        // Anchors are pixel offsets from the top: Collapsed puts the sheet's top at the bottom
        // edge (fully hidden) and Expanded puts it exactly sheetHeight above that. For example, a
        // 2000px box and an 800px sheet give anchors 2000 and 1200.
        val swipeableModifier =
            Modifier.nestedScroll(sheetState.nestedScrollConnection)
                .swipeable(
                    sheetState,
                    mapOf(
                        fullHeight to BottomSheetValue.Collapsed,
                        fullHeight - sheetHeight to BottomSheetValue.Expanded,
                    ),
                    Orientation.Vertical,
                    enabled = true,
                    resistance = null,
                )

        val imePaddingPx = imePaddingPx()

        // True only once the sheet is measured and shorter than three quarters of the box. Then
        // the whole sheet is lifted by the IME padding, while a taller sheet pads its own content
        // instead (see the inner Box).
        val keyboardVisible = sheetHeight > 0 && sheetHeight < fullHeight * .75F
        // Animated over 100ms with linear easing, so the lift follows the keyboard padding rather
        // than jumping.
        val keyboardHeight by animateIntAsState(
            targetValue = if (keyboardVisible) imePaddingPx else 0,
            animationSpec = tween(100, 0, LinearEasing),
            label = "KeyboardHeight",
        )

        // Until measured, the sheet is placed at fullHeight, just off the bottom, so it never
        // flashes in an unknown position.
        val sheetOffset = if (sheetHeight < 0) fullHeight else sheetState.offset.value
        val density = LocalDensity.current
        val maxHeight = with(density) { constraints.maxHeight.toDp() }

        // The host lifecycle gets OnResume when the overlay first shows or the host changes, and
        // OnPause when it leaves composition.
        DisposableEffect(host) {
            logger.debug { "onResume" }
            host.lifecycle.handleLifecycleEvent(EloLifecycle.Event.OnResume)
            onDispose {
                logger.debug { "onPause" }
                host.lifecycle.handleLifecycleEvent(EloLifecycle.Event.OnPause)
            }
        }

        // Extends the full-width dimming 20dp below the sheet's top, matching the default 20dp
        // corner radius, so the backdrop shows behind the rounded corners.
        val overlapPx = with(density) { 20.dp.toPx() }
        val factory = koinInject<ViewControllerFactory>()
        // Remembered per navigation and host pair so the scrim's click lambda stays the same
        // object across recompositions.
        val dismissOverlay = remember(navigation, host) { { navigation.goBack(host) } }
        val windowSizeClass = LocalWindowSizeClass.current
        // Width fraction by window width class: 0.6 for Expanded, 0.75 for Medium, and the full
        // width for anything else.
        val sheetWidth =
            remember(windowSizeClass) {
                when (windowSizeClass.widthSizeClass) {
                    WindowWidthSizeClass.Expanded -> 0.6F
                    WindowWidthSizeClass.Medium -> 0.75F
                    else -> 1.0F
                }
            }

        // The full-size backdrop; a tap anywhere outside the sheet goes back on this host.
        Box(
            modifier =
            Modifier.fillMaxSize()
                .clickableNoIndication { dismissOverlay() }
                .drawBehind {
                    // Alpha grows as the sheet rises. With fullHeight 2000 and sheetHeight 800,
                    // offset 2000 gives 0, offset 1600 gives 0.5 and offset 1200 gives 1. While
                    // the sheet is unmeasured, 0 divided by -1 gives 0 after clamping.
                    val alpha = (fullHeight - sheetOffset) / sheetHeight
                    if (sheetWidth == 1.0F) {
                        // dim only the area above the sheet, including its rounded corners
                        clipRect(bottom = sheetOffset + overlapPx) {
                            drawRect(
                                color = darkenedBackgroundColor,
                                alpha = alpha.coerceIn(0F, 1F),
                            )
                        }
                    } else {
                        // A narrower sheet leaves uncovered space beside it, so the whole backdrop
                        // is dimmed without clipping.
                        drawRect(
                            color = darkenedBackgroundColor,
                            alpha = alpha.coerceIn(0F, 1F),
                        )
                    }
                },
        ) {
            // Pinned to the top, then moved down by the swipe offset minus the animated keyboard
            // height. The empty click handler stops taps on the sheet from reaching the backdrop's
            // dismiss.
            Surface(
                modifier =
                Modifier.align(Alignment.TopCenter)
                    .graphicsLayer(translationY = sheetOffset - keyboardHeight)
                    .then(swipeableModifier)
                    .fillMaxWidth(sheetWidth)
                    .requiredHeightIn(min = sheetPeekHeight, max = maxHeight - statusBarPadding.calculateTopPadding())
                    .onSizeChanged { sheetHeight = it.height.toFloat() }
                    .clickableNoIndication {},
                shape = sheetShape,
                color = sheetBackgroundColor,
                contentColor = sheetContentColor,
                elevation = sheetElevation,
            ) {
                // When the sheet is already lifted, the IME insets are consumed so content is not
                // padded twice. Otherwise the content gets IME padding inside the sheet.
                Box(
                    modifier =
                    Modifier.fillMaxWidth()
                        .then(if (keyboardVisible) Modifier.consumeWindowInsets(WindowInsets.ime) else Modifier.imePadding())
                        .consumeWindowInsets(WindowInsets.navigationBars)
                ) {
                    content.let {
                        // Drawn before the handle Box so the drag handle paints on top of the
                        // screen content.
                        OverlayContent(it, navigation, factory, logger)
                    }

                    // header
                    Box(
                        modifier =
                        Modifier.align(Alignment.TopCenter)
                            .padding(top = 8.dp)
                            .size(width = 50.dp, height = 2.dp)
                            .background(
                                color = EloTheme.colors.neutralDarkColor,
                                shape = TitleShape,
                            ),
                    )
                }
            }
        }
    }
}

/**
 * Animates between back stack entries with the screen's direction and gives each entry its own
 * controller, view model and saved state.
 */
@Composable
private fun OverlayContent(
    it: CurrentScreen,
    navigation: EloNavigation,
    factory: ViewControllerFactory,
    logger: Logger,
    modifier: Modifier = Modifier,
) {
    // Keeps the saveable state of every entry seen here, so an entry's rememberSaveable values
    // survive when it slides out and comes back under the same id.
    val saveableStates = rememberSaveableStateHolder()
    val direction = it.direction
    Slide(
        targetState = it.backStackEntry,
        modifier = modifier,
        direction = direction,
    ) { backStackEntry ->
        val context = LocalContext.current
        val owner = LocalLifecycleOwner.current
        // One controller per back stack entry, built from the entry's name with the current
        // context and lifecycle owner. A new entry gets a new controller.
        val controller = remember(key1 = backStackEntry) { factory.create(backStackEntry.name, context, owner) }

        // Keyed on the controller, so a new entry is reported attached and the previous one
        // detached when its slide content leaves composition.
        DisposableEffect(controller) {
            logger.debug { "attaching screen ${backStackEntry.name}" }
            navigation.navigatorController.onScreenAttached(backStackEntry)
            onDispose {
                logger.debug { "detaching screen ${backStackEntry.name}" }
                navigation.navigatorController.onScreenDetached(backStackEntry)
            }
        }
        // Given the controller so the keyboard effect applies to this screen's controller.
        HideSoftwareKeyboardEffect(controller)

        // Code reading LocalViewModel inside this screen gets this entry's view model, not one
        // from an outer scope.
        CompositionLocalProvider(LocalViewModel provides backStackEntry.viewModel) {
            // The key is the entry id as a string, which keeps state separate even for two entries
            // with the same screen name.
            saveableStates.SaveableStateProvider(
                backStackEntry.id.toString(),
            ) {
                Box {
                    NavigationHostContent(
                        backStackEntry.viewModel,
                        controller,
                    )
                }
            }
        }
    }
}

/**
 * Creates a BottomSheetState that is saved and restored through its Saver. Passing a different
 * animationSpec discards the saved value and builds a new state.
 */
@Composable
fun rememberBottomSheetState(
    initialValue: BottomSheetValue,
    animationSpec: AnimationSpec<Float> = SwipeableDefaults.AnimationSpec,
    confirmStateChange: (BottomSheetValue) -> Boolean = { true },
): BottomSheetState = rememberSaveable(
    animationSpec,
    saver =
    BottomSheetState.Saver(
        animationSpec = animationSpec,
        confirmStateChange = confirmStateChange,
    ),
) {
    // Only runs when there is no saved value, so initialValue applies to the first composition and
    // not to a restored one.
    BottomSheetState(
        initialValue = initialValue,
        animationSpec = animationSpec,
        confirmStateChange = confirmStateChange,
    )
}
