/*
 * Builds the app's root layout: a column whose upper part stacks the screen content and all
 * overlay hosts, and whose lower part is a spacer painted behind the system navigation bar.
 * MainLayout reserves that bottom inset. MainLayoutContent layers the hosts in a Box.
 * CardStackAndNavigationBar reads the Navigator's back stack to tell whether the desktop screen is
 * on top, and from that drives 300 ms linear animations that slide the card stack, its wallet and
 * the navigation bar. The slide offsets are read inside offset and draw lambdas, so each animation
 * frame is applied in layout or drawing rather than in composition.
 */
package com.obledex.app.ui.main

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.VectorConverter
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateIntAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.consumeWindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.NonRestartableComposable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.imePaddingPx
import com.obledex.app.compose.ui.navigation.NavigationHost
import com.obledex.app.core.components.navigator.EloScreenHostMapping
import com.obledex.app.core.components.navigator.NavigationBackStackEntry
import com.obledex.app.core.components.navigator.NavigationHost
import com.obledex.app.core.components.navigator.Navigator
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.feature.cardstack.adapter.CardStackScreen
import com.obledex.app.feature.cardstack.ui.CardStackBackgroundGradient
import com.obledex.app.feature.cardstack.ui.rememberCardStackState
import com.obledex.app.feature.inappnotifications.ui.notifications.InAppNotificationsHost
import com.obledex.app.ui.popup.PopupHost

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach

import org.koin.compose.koinInject

@Composable
fun MainLayout(modifier: Modifier = Modifier) {
    // The weight(1f) box takes all height left over after the spacer, so content ends above the
    // navigation bar. The spacer is exactly the bottom navigation bar inset tall and filled with
    // the theme's base color.
    Column(modifier = modifier) {
        Box(
            modifier = Modifier.fillMaxSize().weight(1f),
        ) {
            MainLayoutContent()
        }
        Spacer(
            modifier = Modifier.fillMaxWidth().height(WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding()).background(EloTheme.colors.baseColor)
        )
    }
}

@Composable
private fun BoxScope.MainLayoutContent() {
    ScreenHost()
    CardStackAndNavigationBar()
    OverlayHost(Modifier.fillMaxSize().consumeWindowInsets(WindowInsets.navigationBars))

    Box(
        modifier = Modifier.fillMaxSize().consumeWindowInsets(WindowInsets.navigationBars)
    ) {
        SessionIndicator(
            Modifier.align(Alignment.TopCenter)
                .statusBarsPadding()
        )
        SnackbarHost(Modifier.align(Alignment.BottomCenter))
    }
    InAppNotificationsHost(Modifier.statusBarsPadding().align(Alignment.TopCenter))
    PopupHost(Modifier.fillMaxSize().consumeWindowInsets(WindowInsets.navigationBars))
    DialogHost(Modifier.fillMaxSize().consumeWindowInsets(WindowInsets.navigationBars))
}

@Composable
@NonRestartableComposable
fun ScreenHost(modifier: Modifier = Modifier) {
    // Shows the back stack entries that belong to the Screen host. NonRestartableComposable means
    // this function is recomposed only together with its caller.
    NavigationHost(
        host = NavigationHost.Screen,
        modifier = modifier.fillMaxSize(),
        content = ComposableSingletonsMainLayout.lambda
    )
}

@Composable
fun CardStackAndNavigationBar(modifier: Modifier = Modifier) {
    val navigator = koinInject<Navigator>()
    val navigatorState by navigator.state.collectAsState()
    // Maps every navigator state to a pair: the topmost Screen-host entry, and whether the bottom
    // of the back stack is the desktop screen. distinctUntilChanged drops repeats. The pair starts
    // as null to false until the flow first emits.
    val (currentScreen, isTopScreenIsDesktop) = produceState<Pair<NavigationBackStackEntry?, Boolean>>(
        null to false
    ) {
        navigator
            .state
            .map { state ->
                val currentScreen = state.backstack.lastOrNull { it.host == NavigationHost.Screen }
                val isTopScreenIsDesktop = state.backstack.firstOrNull()?.name == ScreenName.Desktop
                currentScreen to isTopScreenIsDesktop
            }
            .distinctUntilChanged()
            .onEach { value = it }
            .launchIn(this)
    }.value
    // True only when the topmost Screen-host entry is the desktop. A null entry gives false.
    val isDesktopScreen = currentScreen?.name == ScreenName.Desktop
    // first backstack entry that belongs to the desktop host
    val desktopMode = navigatorState.backstack.firstOrNull { it.host == EloScreenHostMapping.desktopHost }

    // Target wallet height that the bottom column blends toward as the card stack visibility
    // falls. It shrinks to 0 on the desktop screen and grows to nonDesktopWalletHeight elsewhere.
    val cardStackWalletHeight by animateDpAsState(
        if (isDesktopScreen) {
            0.dp
        } else {
            MainLayoutDefaults.nonDesktopWalletHeight
        },
        tween(300, easing = LinearEasing),
        label = "walletHeight",
    )
    // Remembered, so the logger is built and logs init only once while this composable stays in
    // the composition.
    val logger = remember { "CardStackAndNavigationBar".EloLogger().apply { debug { 
        "init"
    }} }
    // Scope handed to the card stack state. Its handler logs exceptions that reach it instead of
    // letting them propagate further.
    val coroutineScope = rememberCoroutineScope {
        CoroutineExceptionHandler { _, exception ->
            logger.error(exception) { "caught error" }
        }
    }
    val cardStackViewState = rememberCardStackState(coroutineScope)
    // Full navigationBarHeight on desktop and 0 elsewhere. CardStackScreen receives it scaled by 1
    // - visibility.
    val cardStackBottomPadding by animateDpAsState(
        if (isDesktopScreen) {
            MainLayoutDefaults.navigationBarHeight
        } else {
            0.dp
        },
        tween(300, easing = LinearEasing),
        label = "paddingBottom",
    )
    val cardStackViewOffset = remember { Animatable(0.dp, Dp.VectorConverter) }
    val cardStackShouldDraw = remember { mutableStateOf(true) }
    // The stack is hidden only when off the desktop screen and collapsed. On desktop it stays
    // visible even when collapsed.
    val cardStackIsVisible = !(!isDesktopScreen && cardStackViewState.isCollapsed.value)
    // Keyed on visibility, so a change cancels a running slide and the Animatable continues from
    // its current offset. Drawing is switched on before sliding up to 0 dp and switched off only
    // after sliding down to 80 dp, so the stack stays drawn for the whole animation in both
    // directions.
    LaunchedEffect(cardStackIsVisible) {
        val newOffset = if (cardStackIsVisible) {
            0.dp
        } else {
            80.dp
        }
        if (cardStackIsVisible) {
            cardStackShouldDraw.value = cardStackIsVisible
        }
        cardStackViewOffset.animateTo(newOffset, tween(300, easing = LinearEasing))
        if (!cardStackIsVisible) {
            cardStackShouldDraw.value = cardStackIsVisible
        }
    }
    val density = LocalDensity.current
    val imePaddingPx = imePaddingPx()
    // Keyboard height minus 38 dp, animated in pixels. For example, a 900 px keyboard at density
    // 2.625 gives 900 - 100 = 800 px. With no keyboard the value is 0.
    val imePadding by animateIntAsState(
        when {
            imePaddingPx > 0 -> {
                imePaddingPx - with(density) { 38.dp.roundToPx() }
            }

            else -> 0
        },
        label = "imePadding",
    )
    Box(
        modifier = modifier.fillMaxSize()
    ) {
        // The background uses the same slide offset as the card stack, so the two move together.
        CardStackBackgroundGradient(
            cardStackViewState,
            Modifier
                .fillMaxSize(),
            offset = { density -> with(density) { IntOffset(0, cardStackViewOffset.value.roundToPx()) } }
        )
        // bottomPadding is passed as a lambda, so the animated padding and visibility are read
        // where CardStackScreen uses them. At visibility 0.25 it gets three quarters of
        // cardStackBottomPadding.
        CardStackScreen(
            cardStackViewState,
            modifier = Modifier
                .statusBarsPadding()
                .fillMaxSize()
                .padding(bottom = MainLayoutDefaults.walletHeight)
                .drawWithContent {
                    // skip drawing while the card stack is hidden
                    if (cardStackShouldDraw.value) {
                        drawContent()
                    }
                }
                .offset {
                    // Moves the stack down by the slide offset and up by the keyboard padding. For
                    // example, 80 dp at density 2.625 (210 px) with 800 px of IME padding gives
                    // 210 - 800 = -590 px.
                    IntOffset(0, cardStackViewOffset.value.roundToPx() - imePadding)
                },
            bottomPadding = { cardStackBottomPadding * (1f - cardStackViewState.visibility) }
        )
        Column(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .offset {
                    // Blends between two resting offsets. At visibility 1 the column is pushed
                    // down by navigationBarHeight, and at 0 by the wallet height, which animates
                    // to 0 on desktop. Values in between mix the two linearly.
                    IntOffset(
                        0,
                        (
                                MainLayoutDefaults.navigationBarHeight * cardStackViewState.visibility +
                                        cardStackWalletHeight * (1f - cardStackViewState.visibility)
                                ).roundToPx(),
                    )
                }
        ) {
            CardStackWallet(
                cardStackViewState,
                modifier = Modifier
                    .fillMaxWidth()
            )
            // Receives the name of the first desktop-host entry in the back stack, or null when
            // there is none.
            NavigationBar(
                desktopMode?.name,
                modifier = Modifier.height(56.dp)
            )
        }
    }
}
