/*
 * Shows a full-screen message whose headline and subline come from string resources, with a button
 * at the bottom that opens the feedback screen. A NavigationViewModel is resolved from
 * LocalViewModel, or failing that from the current navigator screen. Its destination args supply
 * the attributes forwarded to gotoProvideFeedback when they are BugreportArgs. Back presses are
 * given a no-op handler, and the two weighted spacers keep the text centred between the top and
 * the button.
 */
package com.obledex.app.feature.signup.ui.actorsuspended

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.LocalContentColor
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.EloButton
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.WithBackPressHandler
import com.obledex.app.compose.ui.navigation.LocalViewModel
import com.obledex.app.core.components.navigator.BugreportArgs
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationViewModel
import com.obledex.app.core.components.screenswitcher.viewmodel.EloScreens
import com.obledex.app.feature.signup.R

import org.koin.compose.koinInject
import org.koin.core.context.GlobalContext

@Composable
fun ActorSuspended() {
    val screens: EloScreens = koinInject()

    // Empty parameter list passed as the spread varargs to getViewModel and used as the remember
    // key.
    val parameters = arrayOf<Any?>()
    // Taken from the Koin global context. It is only read as a fallback source for the view model
    // and for the screen name in the error message.
    val navigation = GlobalContext.get().get<EloNavigation>()
    val localViewModel = LocalViewModel.current
    val viewModel: NavigationViewModel = remember(parameters) {
        // Use the provided view model, otherwise the one of the current screen
        val candidate = localViewModel
            ?: navigation.navigatorController.state.value.currentScreen?.viewModel
        // Throws IllegalArgumentException naming the current screen when neither LocalViewModel
        // nor the current screen provides a view model.
        requireNotNull(candidate) {
            "no view model associated with screen ${navigation.navigatorController.state.value.currentScreen?.name}"
        }
        // A candidate that is already a NavigationViewModel is returned as is.
        if (NavigationViewModel::class.isInstance(candidate)) {
            candidate as NavigationViewModel
        } else {
            (candidate as NavigationViewModel).getViewModel(NavigationViewModel::class, *parameters)
        }
    }
    // Null when the destination args are absent or of another type. The button then sends an empty
    // attribute map.
    val bugreportArgs =
        viewModel.destination.args as? BugreportArgs

    CompositionLocalProvider(
        LocalContentColor provides EloTheme.colors.contentColor,
    ) {
        // The empty lambda gives back presses no action on this screen.
        WithBackPressHandler(
            onBackPressed = {},
        ) {
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // Equal 1f weights split the free height between this spacer and the one below the
                // subline. That vertically centres the text and pushes the button to the bottom.
                Spacer(
                    modifier = Modifier
                        .weight(1f),
                )
                Text(
                    text = stringResource(R.string.actor_suspended_headline),
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 30.dp), //less width
                    textAlign = TextAlign.Center,
                    style = EloTheme.typography.h5,
                )
                Text(
                    text = stringResource(R.string.actor_suspended_subline),
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 30.dp),
                    color = EloTheme.colors.neutralDarkColor,
                    textAlign = TextAlign.Center,
                    style = EloTheme.typography.body2,
                )
                Spacer(
                    modifier = Modifier
                        .weight(1f),
                )
                EloButton(
                    text = stringResource(R.string.actor_suspended_button),
                    onClick = remember(screens, bugreportArgs) {
                        {
                            screens.gotoProvideFeedback(
                                bugreportArgs?.attributes ?: mapOf()
                            )
                        }
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottom = 20.dp)
                        .padding(horizontal = 60.dp),
                )
            }
        }
    }
}
