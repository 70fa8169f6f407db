/*
 * Renders a test card for the card stack: a tinted box with a header of page arrows and a title,
 * an optional embedded web page, and controls that either send events to the card's view model or
 * change the card's shared state directly. TestCard gets the card model and a view model built
 * from it, tints the background by page index and copies that tint into the card state provided by
 * the stack. CardContent reads the card, container and stack states from composition locals, so it
 * must be composed inside a stack that provides them. Button actions go out as Event values
 * through handleEvent, while the focus mode and web view toggles are written in place.
 */
package com.obledex.app.feature.cardstack.testcard

import android.webkit.WebView
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Icon
import androidx.compose.material.Switch
import androidx.compose.material.SwitchDefaults
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onPlaced
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.obledex.app.compose.ui.EloButton
import com.obledex.app.compose.ui.EloButtonDefaults
import com.obledex.app.compose.ui.EloIconButton
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.navigation.viewModel
import com.obledex.app.core.ColorUtils
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.feature.cardstack.testcard.TestCardViewModel.Event
import com.obledex.app.feature.cardstack.ui.LocalCardState
import com.obledex.app.feature.cardstack.ui.LocalCardContainerState
import com.obledex.app.feature.cardstack.ui.LocalCardStackState

@Composable
fun TestCard(index: Int = 1) {
    val cardModel: TestCardModel = viewModel()
    // The card model is passed in the argument array to viewModel, so the view model is built on
    // top of it.
    val cardViewModel: TestCardViewModel = viewModel(arrayOf(cardModel))
    val state = cardViewModel.state.collectAsState().value
    val cardState = LocalCardState.current
    // Only state.color is a key, so the tint is recomputed when the color changes. Page 0 takes
    // the color lightened by 0.5f, page 2 takes it darkened by 0.5f, and page 1 or any other index
    // uses the raw color.
    val backgroundColor = remember(state.color) {
        Color(
            when (index) {
                0 -> ColorUtils.lighten(state.color, 0.5f)
                2 -> ColorUtils.darken(state.color, 0.5f)
                else -> state.color
            }
        )
    }
    // Runs again whenever the tint changes and copies it into the shared card state, so readers of
    // cardState.color outside this card see the same color the box draws.
    LaunchedEffect(backgroundColor) {
        cardState.color.value = backgroundColor
    }
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(backgroundColor)
    ) {
        CardContent(index, state, cardViewModel::handleEvent)
    }
}

@Composable
private fun CardContent(index: Int, state: TestCardViewModel.State, onEvent: (Event) -> Unit) {
    val cardState = LocalCardState.current
    val containerState = LocalCardContainerState.current
    val stackState = LocalCardStackState.current
    val cardModel: TestCardModel = viewModel()
    // Remembered once without keys. derivedStateOf recomputes from the states it reads and only
    // triggers recomposition when the true/false result flips, for example when the card reaches
    // stack position 0 while the stack is expanded.
    val isFirstCard = remember {
        derivedStateOf {
            cardState.index == 0 && stackState.isExpanded.value
        }
    }
    // The scroll buttons are pushed partly out of the header unless this is the expanded top card
    val targetOffset = if (isFirstCard.value) 0.dp else EloButtonDefaults.iconButtonMinSize - 8.dp
    // Animates between 0 and the target over two seconds each time the target flips. The finished
    // listener calls isRemovable on the card model each time an animation ends.
    val headerOffset by animateDpAsState(
        label = "GameCardHeaderOffset",
        targetValue = targetOffset,
        animationSpec = tween(durationMillis = 2000),
        finishedListener = { cardModel.isRemovable() }
    )

    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(36.dp)
                .background(Color.White.copy(alpha = 0.5f))
        ) {
            // Pages form a row of three: pages 1 and 2 get a back arrow, which scrolls from page 1
            // to 0 and from page 2 to 1. The negative x offset moves this button left, away from
            // the center.
            if (index == 1 || index == 2) EloIconButton(
                onClick = { containerState.scrollToPage(index - 1) },
                modifier = Modifier
                    .align(Alignment.CenterStart)
                    .offset { IntOffset(-headerOffset.roundToPx(), 0) }
            ) {
                Icon(
                    imageVector = Icons.AutoMirrored.Filled.KeyboardArrowLeft,
                    contentDescription = "Previous card"
                )
            }
            // Pages 0 and 1 get a forward arrow. Its positive offset mirrors the left button and
            // moves it to the right.
            if (index == 0 || index == 1) EloIconButton(
                onClick = { containerState.scrollToPage(index + 1) },
                modifier = Modifier
                    .align(Alignment.CenterEnd)
                    .offset { IntOffset(headerOffset.roundToPx(), 0) }
            ) {
                Icon(
                    imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight,
                    contentDescription = "Next card"
                )
            }
            Row(
                modifier = Modifier.align(Alignment.TopCenter).padding(top = 5.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                Text(
                    text = state.title,
                    color = Color.White,
                    style = EloTheme.typography.caption,
                )
                // Shows the card's position in the stack (cardState.index), which is separate from
                // the page index parameter.
                Text(
                    text = " - ${cardState.index}",
                    color = Color.White,
                    fontStyle = FontStyle.Italic,
                    style = EloTheme.typography.caption,
                )
            }
        }
        // Box children are stacked, so the control column composed after the web view is drawn on
        // top of it.
        Box (Modifier.weight(1f)) {
            val showWebView = remember { mutableStateOf(true) }
            // When the toggle is off or the card leaves stack position 0, this block leaves
            // composition. Its remembered WebView is dropped and the effect below destroys it, and
            // coming back creates a fresh WebView that loads the page again.
            if (showWebView.value && cardState.index == 0) {
                val logger = remember { "TestCard".EloLogger() }
                val context = LocalContext.current
                val webView = remember { WebView(context) }
                // Keyed on the view id. It starts false and is updated from the layout callback
                // below.
                val webViewReady = remember(webView.id) { mutableStateOf(false) }

                // Setup and teardown are tied to the same WebView instance, so destroy runs once
                // for each view created here.
                DisposableEffect(webView) {
                    webView.setBackgroundColor(0x00000000)
                    webView.loadUrl("https://package-service.example/v3/assets/tictactoe/3.0.2/1080/manual/manual_de.html")
                    onDispose {
                        webView.destroy()
                    }
                }
                // The factory returns the already remembered instance, so the view set up in the
                // effect is the one placed on screen, as a full-width square at the bottom.
                AndroidView(
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .fillMaxWidth()
                        .aspectRatio(1f)
                        .onPlaced { coordinates ->
                            logger.debug { "onPlaced: ${coordinates.size}" }
                            // Ready means the view was placed with a nonzero size, so a 0 by 0
                            // placement counts as not ready.
                            val isReady = coordinates.size.width > 0 && coordinates.size.height > 0
                            // Writing only on change avoids a state write, and any recomposition
                            // it would cause, on every placement pass.
                            if (webViewReady.value != isReady) {
                                webViewReady.value = isReady
                            }
                        },
                    factory = { webView }
                )
            }
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = 30.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp, Alignment.CenterVertically),
                horizontalAlignment = Alignment.Start,
            ) {
                // Each button sends an Event to the view model. The add event's flag is true only
                // for the add-to-front button.
                EloButton(text = "Dismiss", onClick = { onEvent(Event.Dismiss) })
                EloButton(text = "Add Card", onClick = { onEvent(Event.AddTestCard(false)) })
                EloButton(text = "Add Card to Front", onClick = { onEvent(Event.AddTestCard(true)) })
                EloButton(text = "Bring 3rd card to Front", onClick = { onEvent(Event.BringToFront) })
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        text = "Focus Mode",
                        color = Color.White,
                        style = EloTheme.typography.body2,
                    )
                    // Focus mode is written straight into the shared card state instead of being
                    // sent as an event.
                    Switch(
                        checked = cardState.focusMode,
                        onCheckedChange = { cardState.focusMode = it },
                        modifier = Modifier.padding(start = 4.dp),
                        colors = SwitchDefaults.colors(
                            checkedThumbColor = EloTheme.colors.primaryColor,
                            uncheckedThumbColor = EloTheme.colors.neutralLightColor,
                            uncheckedTrackColor = EloTheme.colors.neutralDarkColor,
                        ),
                    )
                }
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Seeded from state.removable only when this row first composes; after that
                    // the switch shows this local value.
                    val isRemoveable = remember { mutableStateOf(state.removable) }

                    Text(
                        text = "Removable",
                        color = Color.White,
                        style = EloTheme.typography.body2,
                    )
                    // A toggle updates the local value first, so the switch moves at once, then
                    // reports the new value through UpdateRemovable.
                    Switch(
                        checked = isRemoveable.value,
                        onCheckedChange = {
                            isRemoveable.value = it
                            onEvent(Event.UpdateRemovable(it))
                        },
                        modifier = Modifier.padding(start = 4.dp),
                        colors = SwitchDefaults.colors(
                            checkedThumbColor = EloTheme.colors.primaryColor,
                            uncheckedThumbColor = EloTheme.colors.neutralLightColor,
                            uncheckedTrackColor = EloTheme.colors.neutralDarkColor,
                        ),
                    )
                }
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        text = "WebView",
                        color = Color.White,
                        style = EloTheme.typography.body2,
                    )
                    // Turning this off removes the web view block above, which destroys the
                    // WebView.
                    Switch(
                        checked = showWebView.value,
                        onCheckedChange = { showWebView.value = it },
                        modifier = Modifier.padding(start = 4.dp),
                        colors = SwitchDefaults.colors(
                            checkedThumbColor = EloTheme.colors.primaryColor,
                            uncheckedThumbColor = EloTheme.colors.neutralLightColor,
                            uncheckedTrackColor = EloTheme.colors.neutralDarkColor,
                        ),
                    )
                }
            }
        }
    }
}
