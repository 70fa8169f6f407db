/*
 * Renders the account-transfer screen from the state exposed by AccountTransferViewModel: a
 * full-screen error, a loading indicator, or a loaded layout. The loaded layout stacks a weighted
 * scrolling list, filled by a per-state item builder, above a raised bottom surface whose buttons
 * crossfade whenever the loaded state changes. Back presses go to the view model as an event
 * instead of being handled here. TextWithInfo supplies a two-line text block in String and
 * AnnotatedString forms.
 */
package com.obledex.app.feature.accounttransfer.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.NonRestartableComposable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.style.LineBreak
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.DefaultErrorState
import com.obledex.app.compose.ui.EloSurface
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.Loading
import com.obledex.app.compose.ui.WithBackPressHandler
import com.obledex.app.compose.ui.animation.Crossfade
import com.obledex.app.compose.ui.imePadding
import com.obledex.app.compose.ui.navigation.LocalViewModel
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationViewModel

import org.koin.compose.koinInject
import org.koin.core.context.GlobalContext

@Composable
fun AccountTransfer() {
    // Serves as the remember key and is spread as the extra arguments to getViewModel; it is
    // empty, so no arguments are passed.
    val parameters = arrayOf<Any?>()
    // Navigation is read straight from Koin's root scope and is used only for the fallback lookup
    // and the failure message below.
    val navigation = GlobalContext.get().scopeRegistry.rootScope.get<EloNavigation>()
    val current = LocalViewModel.current
    // Falls back to the current screen's view model when none is provided locally.
    val viewModel: AccountTransferViewModel = remember(parameters) {
        // Prefers the composition-local view model and otherwise takes the navigator's current
        // screen's view model; if both are null, requireNotNull throws IllegalArgumentException
        // naming the current screen.
        val resolved = current ?: navigation.navigatorController.state.value.currentScreen?.viewModel
        requireNotNull(resolved) {
            "no view model associated with screen ${navigation.navigatorController.state.value.currentScreen?.name}"
        }
        // The resolved object is either this screen's own view model or a NavigationViewModel that
        // produces it; any other type fails the cast with ClassCastException.
        if (resolved is AccountTransferViewModel) {
            resolved
        } else {
            (resolved as NavigationViewModel).getViewModel(AccountTransferViewModel::class, *parameters)
        }
    }
    // Each new state value recomposes the screen.
    val state by viewModel.state.collectAsState()

    // The lambda is remembered per view model so WithBackPressHandler gets the same callback
    // across recompositions.
    val onBack = remember(viewModel) {
        { viewModel.handleEvent(AccountTransferViewModel.Event.BackPressed) }
    }
    WithBackPressHandler(onBack) {
        // Copying into s lets the Loaded branch smart-cast, which the delegated state property
        // cannot do.
        when (val s = state) {
            // Error fills the whole screen without status-bar padding, unlike the other two
            // branches.
            AccountTransferViewModel.State.Error -> DefaultErrorState(Modifier.fillMaxSize())
            is AccountTransferViewModel.State.Loaded ->
                AccountTransferLoaded(viewModel, s, Modifier.statusBarsPadding())

            AccountTransferViewModel.State.Loading -> Loading(Modifier.statusBarsPadding())
        }
    }
}

/**
 * Centred headline inset 40dp on both sides, in the theme's h5 style and content color.
 */
@NonRestartableComposable
@Composable
fun AccountTransferHeadline(text: String, modifier: Modifier = Modifier) {
    Text(
        text = text,
        modifier = modifier.fillMaxWidth().padding(start = 40.dp, end = 40.dp),
        color = EloTheme.colors.contentColor,
        style = EloTheme.typography.h5,
        textAlign = TextAlign.Center,
    )
}

@Composable
private fun AccountTransferLoaded(
    viewModel: AccountTransferViewModel,
    state: AccountTransferViewModel.State.Loaded,
    modifier: Modifier = Modifier,
) {
    // Colors are read here because the item builders run inside LazyListScope, where composable
    // theme reads are not available.
    val colors = EloTheme.colors
    val navigation = koinInject<EloNavigation>()
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The list state is hoisted so the CancelEloPlus builder can drive or read the scroll
        // position.
        val listState = rememberLazyListState()
        // weight(1f) gives the list whatever height the bottom surface leaves, and the IME-sized
        // bottom padding keeps the last items scrollable above the keyboard.
        LazyColumn(
            modifier = Modifier.fillMaxWidth().weight(1f),
            state = listState,
            verticalArrangement = Arrangement.Center,
            contentPadding = PaddingValues(bottom = imePadding()),
            content = {
                when (state) {
                    is AccountTransferViewModel.State.TransferCheck -> transferCheckItems(
                        viewModel,
                        state,
                        colors
                    )

                    is AccountTransferViewModel.State.CancelEloPlus -> cancelEloPlusItems(
                        viewModel,
                        state,
                        listState
                    )

                    is AccountTransferViewModel.State.NoTransfer -> noTransferItems(
                        viewModel,
                        state,
                        colors
                    )

                    is AccountTransferViewModel.State.ConfirmDelete -> confirmDeleteItems(
                        viewModel,
                        state,
                        colors
                    )
                }
            },
        )
        // Elevated bottom bar that stays fixed beneath the list and holds the state's action
        // buttons.
        EloSurface(
            modifier = Modifier.fillMaxWidth(),
            elevation = 10.dp
        ) {
            // Any new state instance triggers a fade, even one of the same subtype; the label is
            // the state's class name.
            Crossfade(
                targetState = state,
                label = { it::class.simpleName }
            ) {
                Column(
                    modifier = Modifier.fillMaxWidth().padding(vertical = 12.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.spacedBy(6.dp),
                ) {
                    // Switches on it, the crossfading state, not the outer state, so the outgoing
                    // buttons keep showing their old state during the transition.
                    when (it) {
                        is AccountTransferViewModel.State.TransferCheck -> AccountTransferCheckButtons(
                            viewModel,
                            it
                        )

                        is AccountTransferViewModel.State.NoTransfer -> AccountTransferNoTransferButtons(
                            viewModel, it
                        )

                        is AccountTransferViewModel.State.CancelEloPlus -> AccountTransferCancelEloPlusButtons(
                            viewModel, it
                        )

                        is AccountTransferViewModel.State.ConfirmDelete -> AccountTransferConfirmDeleteButtons(
                            viewModel, it
                        )
                    }
                }
            }
        }
    }
}

/**
 * Primary text in body2 and content color over secondary text in caption and neutral dark color;
 * LineBreak.Unspecified replaces the typography's line-break setting.
 */
@Composable
fun TextWithInfo(text: String, info: String, modifier: Modifier = Modifier) {
    return Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = text,
            color = EloTheme.colors.contentColor,
            style = EloTheme.typography.body2.copy(lineBreak = LineBreak.Unspecified),
        )
        Text(
            text = info,
            color = EloTheme.colors.neutralDarkColor,
            style = EloTheme.typography.caption.copy(lineBreak = LineBreak.Unspecified),
        )
    }
}

/**
 * Same layout as the String version, but takes AnnotatedString so spans and styles within the text
 * are kept.
 */
@Composable
fun TextWithInfo(text: AnnotatedString, info: AnnotatedString, modifier: Modifier = Modifier) {
    return Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = text,
            color = EloTheme.colors.contentColor,
            style = EloTheme.typography.body2.copy(lineBreak = LineBreak.Unspecified),
        )
        Text(
            text = info,
            color = EloTheme.colors.neutralDarkColor,
            style = EloTheme.typography.caption.copy(lineBreak = LineBreak.Unspecified),
        )
    }
}
