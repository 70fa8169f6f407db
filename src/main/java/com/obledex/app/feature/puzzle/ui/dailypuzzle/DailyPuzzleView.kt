/*
 * Shows the daily puzzle screen: it finds its DailyPuzzleViewModel, collects the model's state and
 * draws a loading, error or loaded view to match it. Events go back to the model through the
 * single onEvent callback. Start is sent when the screen enters composition and Stop when it
 * leaves. One-off notifications from the model are passed to Notification, which shows a dialog
 * for errors and clears everything else. A back button is drawn over every state.
 */
package com.obledex.app.feature.puzzle.ui.dailypuzzle

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.DefaultErrorState
import com.obledex.app.compose.ui.EloButtonDefaults
import com.obledex.app.compose.ui.EloIconButton
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.Loading
import com.obledex.app.compose.ui.Notifications
import com.obledex.app.compose.ui.dialog.GenericErrorDialog
import com.obledex.app.compose.ui.dialog.showDialog
import com.obledex.app.compose.ui.navigation.LocalViewModel
import com.obledex.app.compose.ui.runtime.RunEffect
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationViewModel
import com.obledex.app.ui.assets.R

import org.koin.compose.koinInject
import org.koin.core.context.GlobalContext

@Composable
internal fun DailyPuzzle() {
    // Resolves the view model from the local provider or from the current screen.
    val parameters = emptyArray<Any?>()
    // The navigation object is read from Koin's root scope and is used both as the view model
    // fallback and in the failure message.
    val rootNavigation = GlobalContext.get().scopeRegistry.rootScope.get<EloNavigation>()
    val localViewModel = LocalViewModel.current
    // The local provider's view model is tried first, then the current screen's view model; if
    // neither exists, requireNotNull throws with the screen name.
    val model = remember(parameters) {
        val viewModel = localViewModel
            ?: rootNavigation.navigatorController.state.value.currentScreen?.viewModel
        requireNotNull(viewModel) {
            "no view model associated with screen ${rootNavigation.navigatorController.state.value.currentScreen?.name}"
        }
        // A direct match is used as is; otherwise the value is cast to NavigationViewModel, which
        // throws ClassCastException if it is some other type, and is asked for a
        // DailyPuzzleViewModel.
        if (DailyPuzzleViewModel::class.isInstance(viewModel)) {
            viewModel
        } else {
            (viewModel as NavigationViewModel).getViewModel(DailyPuzzleViewModel::class, *parameters)
        }
    } as DailyPuzzleViewModel
    val state = model.state.collectAsState().value

    // Keyed on model, so the same callback instance is passed down on every recomposition until
    // the model changes.
    val onEvent = remember(model) { model::handleEvent }
    // The Unit key makes this run once per entry into composition: Start on entry and Stop on
    // disposal.
    DisposableEffect(Unit) {
        onEvent(DailyPuzzleViewModel.Event.Start)
        onDispose {
            onEvent(DailyPuzzleViewModel.Event.Stop)
        }
    }
    // Each notification is shown until Notification calls onCleared.
    Notifications(model.notifications) { notification, onCleared ->
        Notification(notification, onCleared)
    }
    CompositionLocalProvider(
        LocalContentColor provides EloTheme.colors.contentColor,
    ) {
        Box(
            contentAlignment = Alignment.TopStart,
            modifier = Modifier.fillMaxSize(),
        ) {
            // Binding the state to s lets the Loaded branch smart-cast it.
            when (val s = state) {
                DailyPuzzleViewModel.State.Loading -> Loading()
                is DailyPuzzleViewModel.State.Error -> {
                    Column(
                        modifier = Modifier.fillMaxSize(),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.Start,
                    ) {
                        DefaultErrorState()
                    }
                }

                is DailyPuzzleViewModel.State.Loaded -> {
                    DailyPuzzleLoaded(
                        s,
                        Modifier.fillMaxSize(),
                        onEvent,
                    )
                    // While isFirstLeague is true, a dialog is opened once and the model is told
                    // through FirstLeagueInfoShown that the info was shown.
                    if (s.isFirstLeague) {
                        val dialogState = showDialog { }
                        RunEffect(Unit) {
                            dialogState.value = true
                            onEvent(DailyPuzzleViewModel.Event.FirstLeagueInfoShown)
                        }
                    }
                }
            }
            // The button is declared after the state content, so the Box draws it on top, aligned
            // to the top start.
            val navigation = koinInject<EloNavigation>()
            EloIconButton(
                painter = painterResource(R.drawable.icon_arrow_back),
                onClick = { navigation.goBack() },
                modifier = Modifier
                    .statusBarsPadding()
                    .padding(start = 9.dp, top = 24.dp)
                    .size(36.dp),
                colors = EloButtonDefaults.secondaryButtonColors(),
                elevation = EloButtonDefaults.iconButtonElevation,
            )
        }
    }
}

@Composable
internal fun Notification(notification: DailyPuzzleViewModel.Event, onCleared: () -> Unit) {
    // Only Error events open a dialog, which clears the notification when dismissed; any other
    // event is cleared at once without showing anything.
    when (notification) {
        is DailyPuzzleViewModel.Event.Error -> {
            // Keyed on onCleared, so the dialog gets a stable callback while the notification
            // stays the same.
            val cleared = remember(onCleared) {
                { onCleared() }
            }
            GenericErrorDialog(cleared)
        }

        else -> onCleared()
    }
}
